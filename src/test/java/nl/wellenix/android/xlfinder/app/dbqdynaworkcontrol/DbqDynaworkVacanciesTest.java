package nl.wellenix.android.xlfinder.app.dbqdynaworkcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import nl.wellenix.android.map.MapLibraryService;
import nl.wellenix.android.map.enums.MapLibraryState;
import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.activities.MainActivity;
import nl.wellenix.android.xlfinder.app.library.XlFinderApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import stubs.server.StubServer;

/** J24: the vacancies host in MainActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DbqDynaworkVacanciesTest.FrameworkTabHost.class, DbqDynaworkVacanciesTest.FrameworkTabSpec.class})
public class DbqDynaworkVacanciesTest {

    /** The framework's own TabHost: Robolectric's default shadow calls a tab's content factory at once and never shows its content. */
    @Implements(TabHost.class)
    public static class FrameworkTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class FrameworkTabSpec {
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private MainActivity activity;

    @Before
    public void startApp() throws Exception {
        // The library's internet probe asks the server's default port, not this test's: as busy, it answers the network state
        java.lang.reflect.Field probeBusy = MapLibraryService.class.getDeclaredField("m_IsInternetCheckBusy");
        probeBusy.setAccessible(true);
        probeBusy.setBoolean(null, true);
        server = StubServer.start(0);
        XlFinderApp.setServerUrl(server.getHostAddress());
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MapLibraryService.class));
        XlFinderApp.initMapLibraryManager();
        idleUntil(() -> !shadowOf(app).getBoundServiceConnections().isEmpty());
        Intent intent = shadowOf(app).getNextStartedService();
        MapLibraryService service = Robolectric.buildService(MapLibraryService.class, intent).create().startCommand(0, 1).get();
        shadowOf(app).getBoundServiceConnections().get(0).onServiceConnected(new ComponentName(app, MapLibraryService.class), service.onBind(intent));
        idleUntil(() -> XlFinderApp.getMapLibraryManager().getState() == MapLibraryState.Anonymous);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void vacanciesByTagMadeFavouritesShownRemovedAndMarkedExpired() throws Exception {
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, new DbqDynaworkVacanciesHostFragment()).commit();
        idleUntil(() -> texts().containsAll(List.of("Bouwkundig inspecteur Utrecht", "Inspecteur zorgvastgoed Amsterdam", "Werkvoorbereider bouw Amsterdam")));

        // The tag filter: region Amsterdam
        activity.getToolbar().getMenu().performIdentifierAction(R.id.action_filter, 0);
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

    private void back() {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(String text) {
        for (TextView view : all(activity.findViewById(R.id.container), new ArrayList<>())) {
            if (view.getText().toString().equals(text) && view.isShown()) {
                View target = view;
                while (!target.isClickable() && target.getParent() instanceof View) {
                    target = (View) target.getParent();
                }
                target.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no " + text + " in " + texts());
    }

    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (TextView view : all(activity.findViewById(R.id.container), new ArrayList<>())) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    private static List<TextView> all(View view, List<TextView> views) {
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                views.add((TextView) view);
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                all(((ViewGroup) view).getChildAt(i), views);
            }
        }
        return views;
    }

    /** Runs the main looper while real time passes (AsyncTasks and the archive run on real threads). */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("not done within 20 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }
}
