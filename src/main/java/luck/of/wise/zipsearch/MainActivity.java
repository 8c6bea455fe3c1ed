/*
 * Hosts four pages in a ViewPager linked to action bar tabs, applies the orientation preference,
 * routes text from a launching intent to the word or code page, and shows a banner ad. Picking a
 * tab moves the pager and a page swipe selects the tab; both paths end in selectAction, which
 * hides the keyboard on page 1 and reloads favorites on page 3. Back presses go first to the
 * current page's fragment, which can consume them. Opening settings finishes this activity, and
 * the settings screen starts it anew.
 */
package luck.of.wise.zipsearch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.Tab;
import android.support.v7.app.ActionBarActivity;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.google.ads.mediation.nend.NendAdapterExtras;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import luck.of.wise.zipsearch.adapter.ViewPagerAdapter;
import luck.of.wise.zipsearch.data.MyPrefs_;
import luck.of.wise.zipsearch.rest.RestClient;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_main)
@OptionsMenu(R.menu.activity_main)
public class MainActivity extends ActionBarActivity implements ViewPager.OnPageChangeListener, ActionBar.TabListener {

	@ViewById
	LinearLayout linearLayoutAd;
	
	@ViewById
	ViewPager pager;
	
	@Pref
	MyPrefs_ myPrefs;

	@RestService
	RestClient restClient;


	private String[] locations;

	private AdView mAdView;
		
	@AfterViews
	void afterViews(){


		// The preference only chooses between fixed portrait and fixed landscape.
		if(myPrefs.usePortrait().get()){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// Both configureViewPager and configureActionBar take this array, so it has to be loaded
		// before them.
		locations = getResources().getStringArray(R.array.locations);
		
		configureViewPager();
		configureActionBar();

		Intent intent = getIntent();
		String action = intent.getAction();
		Bundle extras = intent.getExtras();
		String search = "";
		// The intercept action takes its text from the replace key; the search actions prefer the
		// zip extra, otherwise they join prefecture and address with a space, e.g. an address
		// alone gives " " plus the address.
		if(action != null && Constants.ACTION_INTERCEPT.equals(action)){
			
			if (intent.hasExtra(Constants.EXTRA_REPLACE_KEY)){
				search = extras.getString(Constants.EXTRA_REPLACE_KEY);
			}
						
		}else if(action != null && (Constants.ACTION_SEARCH.equals(action) || Constants.ACTION_SEARCH_.equals(action))){
			if(intent.hasExtra(Constants.EXTRA_ZIP)){
				search = extras.getString(Constants.EXTRA_ZIP);
			}else{
				if (intent.hasExtra(Constants.EXTRA_PREF)){
					search = extras.getString(Constants.EXTRA_PREF);
				}
				if (intent.hasExtra(Constants.EXTRA_ADDRESS)){
					search += " " + extras.getString(Constants.EXTRA_ADDRESS);
				}
			}
		}

		// getString can return null when a key holds no string, hence the null check before
		// choosing code or word search.
		if(search != null && search.length() > 0){
			if(isCode(search)){
				searchByCode(search);
			}else{
				searchByWord(search);
			}
		}

		mAdView = new AdView(this);
		mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		mAdView.setAdSize(AdSize.BANNER);
		linearLayoutAd.addView(mAdView);

		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		adRequestBuilder.addNetworkExtras(new NendAdapterExtras());

		AdRequest adRequest = adRequestBuilder.build();
		mAdView.loadAd(adRequest);
	}

	private boolean isCode(String code){
		// The whole string must parse as an int from 1 to 9999998: "0600000" parses to 600000 and
		// counts as a code, while "060-0000" fails to parse and "0000000" gives 0, so both go to
		// word search.
		boolean isNumber = false;
		try{
			int codeNum = Integer.parseInt(code);
			isNumber = codeNum > 0 && codeNum < 9999999;
		}catch(NumberFormatException nfe){
			
		}
		return isNumber;
	}
	
	void searchByWord(String word){
		select(0);
		ViewPagerAdapter adapter = (ViewPagerAdapter) pager.getAdapter();
		// select has already moved to page 0, so the current item is the word page, and the
		// adapter is expected to return a WordFragment_ there.
		WordFragment_ fragment = (WordFragment_) adapter.getItem(pager.getCurrentItem());
		fragment.search(word);
	}
	
	void searchByCode(String code){
		select(1);
		ViewPagerAdapter adapter = (ViewPagerAdapter) pager.getAdapter();
		CodeFragment_ fragment = (CodeFragment_) adapter.getItem(pager.getCurrentItem());
		fragment.search(code);		
	}
	
	void select(int num){
		// Selecting the tab calls onTabSelected and a page change calls onPageSelected, which both
		// call selectAction as well, so it can run more than once for one switch.
		Tab tab = getSupportActionBar().getTabAt(num);
		getSupportActionBar().selectTab(tab);
		pager.setCurrentItem(num);
		
		selectAction(num);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mAdView is assigned in afterViews.
		mAdView.destroy();
	}


	@Override
	public void onBackPressed() {

		ViewPagerAdapter adapter = (ViewPagerAdapter) pager.getAdapter();
		// Each page's fragment may veto the press; a false from allowBackPressed means it used the
		// press itself, e.g. to close its detail panel.
		if(pager.getCurrentItem() == 0){
			WordFragment_ fragment = (WordFragment_) adapter.getItem(pager.getCurrentItem());
			if(!fragment.allowBackPressed()){
				return;
			}
		} else if(pager.getCurrentItem() == 1){
			CodeFragment_ fragment = (CodeFragment_) adapter.getItem(pager.getCurrentItem());
			if(!fragment.allowBackPressed()){
				return;
			}
		} else if(pager.getCurrentItem() == 2){
			AdvancedFragment_ fragment = (AdvancedFragment_) adapter.getItem(pager.getCurrentItem());
			if(!fragment.allowBackPressed()){
				return;
			}
		} else if(pager.getCurrentItem() == 3){
			FavoriteFragment_ fragment = (FavoriteFragment_) adapter.getItem(pager.getCurrentItem());
			if(!fragment.allowBackPressed()){
				return;
			}
		}
		super.onBackPressed();
	}


	private void configureViewPager(){
		ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), locations);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);
	}

	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		Tab tab = getSupportActionBar().getTabAt(position);
		getSupportActionBar().selectTab(tab);
		
		selectAction(position);
		
	}

	private void configureActionBar(){
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);			
		for(String location : locations){
			Tab tab = getSupportActionBar().newTab();
			tab.setText(location);
			tab.setTabListener(this);
			getSupportActionBar().addTab(tab);
		}		
	}
	
	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
		
		int position = tab.getPosition();
		pager.setCurrentItem(position);
		
		selectAction(position);
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {
		
	}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {
		
	}
	
	
	
	private void selectAction(int position){
		ViewPagerAdapter adapter = (ViewPagerAdapter) pager.getAdapter();
		// Page 1 hides the keyboard, page 3 reloads favorites, and the other pages need nothing.
		if (position == 1) {
			InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(pager.getWindowToken(), 0);
		}else if( position == 3){
			FavoriteFragment_ fragment = (FavoriteFragment_) adapter.getItem(position);
			fragment.requery();
		}
		
	}


	@OptionsItem(R.id.action_settings)
	void startSettingsActivity() {

		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);

		// This activity is finished, and SettingsActivity starts it again on back, so changed
		// preferences such as orientation are applied in afterViews.
		finish();
	}
}
