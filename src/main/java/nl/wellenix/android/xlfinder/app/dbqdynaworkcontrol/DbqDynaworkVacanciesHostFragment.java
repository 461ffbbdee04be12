/*
 * Hosts two tabs in a TabHost: the first shows a DbqDynaworkVacanciesFragment set up for the
 * "Vacatures" folder type, and the second, labelled favorites, shows a
 * DbqDynaworkVacancyArchivedFragment. Each tab's content is a FrameLayout built in code with a
 * generated id, and that id is the container for the child fragment's transaction. The vacancies
 * fragment is committed when the view is created, and the archived one only when the TabHost first
 * asks for the second tab's content. _selectedTab carries the chosen tab across view recreation,
 * and both children are removed through the activity's support fragment manager on destroy.
 */
package nl.wellenix.android.xlfinder.app.dbqdynaworkcontrol;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.HashMap;

import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.configs.DbqAppConfig;
import nl.wellenix.android.xlfinder.app.fragments.DocumentListFragment;

/**
 * A fragment host for other fragments inside a TabHost
 *
 */
public class DbqDynaworkVacanciesHostFragment extends Fragment{
	
	private FrameLayout _tab1;

	private FrameLayout _tab2;

	private TabWidget _tabWidget;

	private TabHost _tabHost;
	
	private DbqDynaworkVacanciesFragment vacanciesFragment;
	
	private DbqDynaworkVacancyArchivedFragment vacancyArchivedFragment;
	
	/**
	 * Index of the tab to select when the view is built; it starts at the first tab and is updated
	 * in onPause.
	 */
	private int _selectedTab = 0;
	
	/**
	 * Called when the fragment view gets created
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		 View view = inflater.inflate(R.layout.fragment_vacancies_host, container, false);
		 
		 _tab1 = new FrameLayout(getActivity());
		 
		 _tab2 = new FrameLayout(getActivity());
		 
		 // Generated ids let the fragment transactions use these code-built frames as replace
		 // targets.
		 _tab1.setId(View.generateViewId());
		 
		 _tab2.setId(View.generateViewId());
		 
		 _tabHost = (TabHost) view.findViewById(R.id.tabhost);
		 
		 _tabWidget =  _tabHost.getTabWidget();
		 
		 // needed for proper initialization
		 _tabHost.setup();
		 
		 // Both tabs must be added before setCurrentTab, and setup must come first for addTab to
		 // work.
		 createTabs();
		 
		 _tabHost.setCurrentTab(_selectedTab);
		 
		 HashMap<String, String> dictionary = new HashMap<String, String>();
		 
		 // Passed as CustomText, which the vacancies list forwards to the vacancy and folder
		 // screens it opens.
		 dictionary.put("DocumentSavedSuccessFul", getResources().getString(R.string.vacancy_send));
		 
		 Bundle bundle = new Bundle();
				
		 bundle.putString("FolderTypeCode", "Vacatures");
				
		 bundle.putString("Title", getResources().getString(R.string.main_menu_vacancies));
				
        bundle.putBoolean("ShowSearchBar", true);
				
        bundle.putBoolean("ShowInfoIcon", true);

		 bundle.putBoolean("IncludeStatistics", true);
				
		 bundle.putSerializable("CustomText",dictionary);

        //vacancy selection
        if (DbqAppConfig.hasVacancyTagFilter)
            bundle.putString(DocumentListFragment.KEY_DOCUMENT_TAGS_DOCUMENT_TYPE_CODE, "Vacancy");


        vacanciesFragment = new DbqDynaworkVacanciesFragment();
				
		 vacanciesFragment.setArguments(bundle);
				
		 // The vacancies list goes into the first tab's frame right away, while the favorites tab
		 // waits until it is shown.
		 getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(_tab1.getId(), vacanciesFragment).commit();
		
		 return view;
	}
	
	/**
	 * Called when the fragment gets paused
	 */
	@Override
	public void onPause(){
		
		super.onPause();
		
		// keep the current tab selected even after onResume
		if(_tabHost != null){
			
			_selectedTab = _tabHost.getCurrentTab();
		}
	}
	
	/**
	 * Called when the fragment gets destroyed
	 */
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		
		if(vacanciesFragment != null){
			  
			// commitAllowingStateLoss is used because onDestroy can run after the activity has
			// saved its state, when a plain commit would throw.
			getActivity().getSupportFragmentManager().beginTransaction().remove(vacanciesFragment).commitAllowingStateLoss();
		  }
		
		if(vacancyArchivedFragment != null){
			  
			getActivity().getSupportFragmentManager().beginTransaction().remove(vacancyArchivedFragment).commitAllowingStateLoss();
		}
		
	 }
	
	 /**
	  * Creates tabs on the TabHost
	  */
	 private void createTabs() {
		 
		 TabHost.TabSpec tabSpec = _tabHost.newTabSpec("1");

		 View view = getActivity().getLayoutInflater().inflate(R.layout.tab_vacancyitem, _tabWidget, false);
		 
		 ((TextView) view.findViewById(R.id.title)).setText(getResources().getString(R.string.vacancies_tab_bar_item_vacancies));
		 
		 ((ImageView) view.findViewById(R.id.image)).setImageResource(R.drawable.tabbar_vacature);
		 
		 tabSpec.setIndicator(view);

		 // The first tab returns its prebuilt frame, which already receives the vacancies fragment
		 // in onCreateView.
		 tabSpec.setContent(new TabHost.TabContentFactory() {

				@Override
				public View createTabContent(String tag) {
					return _tab1;
				}
		 });
		 
		 // Applies the tab specification
		 _tabHost.addTab(tabSpec);

		 TabHost.TabSpec tabSpec2 = _tabHost.newTabSpec("2");
		 
		 View view2 = getActivity().getLayoutInflater().inflate(R.layout.tab_vacancyitem, _tabWidget, false);
		 
		 ((TextView) view2.findViewById(R.id.title)).setText(getResources().getString(R.string.vacancies_tab_bar_item_favorites));
		 
		 ((ImageView) view2.findViewById(R.id.image)).setImageResource(R.drawable.tabbar_favoriet);
		 
		 tabSpec2.setIndicator(view2);

		 // Created here, but committed only inside the content factory below, which the TabHost
		 // calls when the favorites tab is first shown.
		 vacancyArchivedFragment = new DbqDynaworkVacancyArchivedFragment();
		 
		 tabSpec2.setContent((tag) -> {
		
			getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(_tab2.getId(), vacancyArchivedFragment).commit();
			 
			return _tab2;
		 });
		 
		 // Applies the tab specification
		 _tabHost.addTab(tabSpec2);
	 }
}
