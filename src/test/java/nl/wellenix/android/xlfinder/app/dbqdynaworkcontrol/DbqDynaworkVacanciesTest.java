package nl.wellenix.android.xlfinder.app.dbqdynaworkcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.activities.MainActivity;
import nl.wellenix.android.xlfinder.app.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.device.Device;

/**
 * J24: the vacancies host in MainActivity against the stand-in server, with the framework's own TabHost as the device
 * program has it (Robolectric's default shadow never shows a tab's content).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Device.FrameworkTabHost.class, Device.FrameworkTabSpec.class})
public class DbqDynaworkVacanciesTest extends AppTestSupport {

    @Test
    public void vacanciesByTagMadeFavouritesShownRemovedAndMarkedExpired() throws Exception {
        show(new DbqDynaworkVacanciesHostFragment());
        idleUntil(() -> texts().containsAll(List.of("Bouwkundig inspecteur Utrecht", "Inspecteur zorgvastgoed Amsterdam", "Werkvoorbereider bouw Amsterdam")));

        // The tag filter: region Amsterdam
        menu(R.id.action_filter);
        idleUntil(() -> texts().contains("Regio"));
        tap("Regio");
        tap("Amsterdam");
        tap(activity.getString(R.string.document_tags_submit));
        idleUntil(() -> !texts().contains("Bouwkundig inspecteur Utrecht") && texts().contains("Werkvoorbereider bouw Amsterdam"));
        assertTrue(texts().containsAll(List.of("Amsterdam", "Inspecteur zorgvastgoed Amsterdam")));

        // Favourites get a star in the list
        favourite("Werkvoorbereider bouw Amsterdam", "Plannen van inspectierondes.");
        assertEquals(1, favouriteStars(activity.findViewById(R.id.container)));
        favourite("Inspecteur zorgvastgoed Amsterdam", "Inspecties van zorgcentra.");
        assertEquals(2, favouriteStars(activity.findViewById(R.id.container)));

        // The back office withdraws one of them: the favourites tab marks it expired
        server.getData().documents.remove("{D-VAC-2}");
        tap(activity.getString(R.string.vacancies_tab_bar_item_favorites));
        String expired = activity.getString(R.string.archived_item_expired);
        idleUntil(() -> texts().contains(expired));
        List<String> favourites = texts().subList(texts().indexOf("Werkvoorbereider bouw Amsterdam"), texts().size());
        assertEquals(List.of("Werkvoorbereider bouw Amsterdam", "Inspecteur zorgvastgoed Amsterdam", expired), favourites.subList(0, 3));

        // Removed from the favourites again
        tap("Werkvoorbereider bouw Amsterdam");
        tap(activity.getString(R.string.vacancy_favorite_remove));
        idleUntil(() -> texts().contains(activity.getString(R.string.vacancy_favorite_add)));
        back();
        idleUntil(() -> texts().contains(expired));
        assertTrue(texts().contains("Inspecteur zorgvastgoed Amsterdam"));
        assertFalse(texts().contains("Werkvoorbereider bouw Amsterdam"));
    }

    /** The screen turns: the activity, its state saved, is destroyed with the host and made anew. */
    @Test
    public void vacanciesHostGoesWithItsActivityWhenTheScreenTurns() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        show(new DbqDynaworkVacanciesHostFragment());
        idleUntil(() -> texts().contains("Bouwkundig inspecteur Utrecht"));
        controller.recreate();
    }

    /** Opens the vacancy from the list, makes it a favourite and goes back to the list. */
    private void favourite(String name, String text) throws InterruptedException {
        tap(name);
        idleUntil(() -> texts().contains(text));
        tap(activity.getString(R.string.vacancy_favorite_add));
        idleUntil(() -> texts().contains(activity.getString(R.string.vacancy_favorite_remove)));
        back();
        idleUntil(() -> texts().contains(name));
    }

    private static int favouriteStars(View view) {
        int stars = view.getId() == R.id.vacancyFavoriteImageView ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            stars += favouriteStars(((ViewGroup) view).getChildAt(i));
        }
        return view.getVisibility() == View.VISIBLE ? stars : 0;
    }
}
