/*
 * Launches FragmentActivity under Robolectric with an intent whose "Fragment" extra decides what
 * goes into R.id.container, then checks the result. With "AppTour", a TourFragment is placed in
 * onboarding mode, and paging it to its last page and tapping once more finishes the activity. Any
 * other value, or no extra at all, leaves the container empty. Every test goes through start,
 * which builds, sets up and idles the activity before any assertion runs.
 */
package nl.wellenix.android.xlfinder.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.fragments.TourFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FragmentActivityTest {

    /**
     * The extra is only put when kind is non-null, so start(null) tests an intent with no
     * "Fragment" extra at all rather than one holding a null value.
     */
    private FragmentActivity start(String kind) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentActivity.class);
        if (kind != null) {
            intent.putExtra("Fragment", kind);
        }
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class, intent).setup().get();
        // Draining the main looper runs committed fragment transactions and posted UI work, so the
        // container and the views are in place before the assertions look at them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void appTourShowsTheTourAsOnboardingAndClosesAtTheEnd() {
        FragmentActivity activity = start("AppTour");

        // The tour is looked up in the platform fragment manager, not the support one, and the
        // cast fails the test if anything else sits in the container.
        TourFragment tour = (TourFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        assertTrue(tour.getArguments().getBoolean("OnBoarding"));
        assertEquals(activity.getString(R.string.tour_title), activity.getSupportActionBar().getTitle().toString());
        ViewPager pager = activity.findViewById(R.id.tourViewPager);
        // The pager's first child is the first page view it built, which must be the welcome page
        // when the tour opens.
        View page = pager.getChildAt(0);
        assertEquals(activity.getString(R.string.tour_title_welcome), ((TextView) page.findViewById(R.id.tourPageTitleLabel)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tourSkipButton).getVisibility());

        Button next = activity.findViewById(R.id.tourNextButton);
        // The loop runs count - 1 clicks, moving the pager from the first page to the last one:
        // with 4 pages, 3 clicks go from item 0 to item 3.
        for (int i = 1; i < pager.getAdapter().getCount(); i++) {
            next.performClick();
        }
        assertEquals(pager.getAdapter().getCount() - 1, pager.getCurrentItem());
        // On the last page the next button reads tour_done and the skip button is GONE. Only the
        // click after that finishes the activity, which is why isFinishing is checked as false
        // first.
        assertEquals(activity.getString(R.string.tour_done), next.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.tourSkipButton).getVisibility());
        assertFalse(activity.isFinishing());
        next.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anyOtherOrMissingKindLeavesTheContainerEmpty() {
        // Both a value the activity does not know and a missing extra must leave findFragmentById
        // returning null.
        assertNull(start("Other").getFragmentManager().findFragmentById(R.id.container));
        assertNull(start(null).getFragmentManager().findFragmentById(R.id.container));
    }
}
