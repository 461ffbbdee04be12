/*
 * Runs a fixed four-page tour in a ViewPager whose pages the inner adapter builds from PAGES.
 * onCreate reads the onboarding flag from the arguments, and onCreateView wires the pager, the
 * next button and the skip button. Each page change calls updateButtons, so the button labels and
 * the skip button's visibility follow the current item. The next button advances until the last
 * page and then closes the tour, as skip does at once. closeTour either finishes the activity or
 * pops the back stack.
 */
package nl.wellenix.android.xlfinder.app.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import nl.wellenix.android.xlfinder.R;

/**
 * The app tour: one page per main function of the app, paged with the next button. Shown as onboarding
 * (argument "OnBoarding" true) it closes its activity at the end, else it returns to the screen before it.
 */
public class TourFragment extends Fragment {

    // Title and text of each page, in tour order
    private static final int[][] PAGES = {
            {R.string.tour_title_welcome, R.string.tour_text_welcome},
            {R.string.tour_title_inspection_tasks, R.string.tour_text_inspection_tasks},
            {R.string.tour_title_messages, R.string.tour_text_messages},
            {R.string.tour_title_faq, R.string.tour_text_faq},
    };

    /**
     * Set once in onCreate, before onCreateView, updateButtons and closeTour read it; it is false
     * when the fragment has no arguments.
     */
    private boolean onBoarding;

    private ViewPager viewPager;
    private Button nextButton;
    private Button skipButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null check lets the fragment be created without arguments; that case counts as not
        // onboarding.
        onBoarding = getArguments() != null && getArguments().getBoolean("OnBoarding", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tour, container, false);
        getActivity().setTitle(R.string.tour_title);

        viewPager = rootView.findViewById(R.id.tourViewPager);
        nextButton = rootView.findViewById(R.id.tourNextButton);
        skipButton = rootView.findViewById(R.id.tourSkipButton);

        viewPager.setAdapter(new TourPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateButtons();
            }
        });
        nextButton.setOnClickListener(view -> {
            // With four pages, items 0 to 2 move one page on; on item 3 (PAGES.length - 1) the
            // same button closes the tour.
            if (viewPager.getCurrentItem() < PAGES.length - 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            } else {
                closeTour();
            }
        });
        skipButton.setOnClickListener(view -> closeTour());
        // The page listener fires only when the page changes, so the first page's labels are set
        // here; without this call both buttons would keep the text and visibility the layout gives
        // them.
        updateButtons();

        return rootView;
    }

    private void updateButtons() {
        boolean lastPage = viewPager.getCurrentItem() == PAGES.length - 1;
        nextButton.setText(lastPage ? R.string.tour_done : R.string.tour_next);
        // Onboarding can be skipped as a whole
        skipButton.setVisibility(onBoarding && !lastPage ? View.VISIBLE : View.GONE);
    }

    private void closeTour() {
        // With no back stack entry there is nothing to pop, so finishing the activity is the only
        // way to leave; during onboarding the activity is always finished.
        if (onBoarding || getFragmentManager().getBackStackEntryCount() == 0) {
            getActivity().finish();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Builds each page fresh from PAGES on request, so the pager holds only the pages it keeps
     * alive.
     */
    private class TourPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return PAGES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = LayoutInflater.from(container.getContext()).inflate(R.layout.view_tour_page, container, false);
            ((TextView) page.findViewById(R.id.tourPageTitleLabel)).setText(PAGES[position][0]);
            ((TextView) page.findViewById(R.id.tourPageTextLabel)).setText(PAGES[position][1]);
            // A PagerAdapter must add the page to the container itself; the pager only keeps the
            // returned object.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Called when the pager drops a page outside its offscreen range; the page is rebuilt
            // by instantiateItem if it is needed again.
            container.removeView((View) object);
        }
    }
}
