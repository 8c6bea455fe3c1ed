/*
 * Drives a zip search screen: a word, typed or spoken, plus a prefecture and an optional city go
 * to a REST service, and the matches fill a paged list whose rows open a sliding detail panel.
 * search() resets paging and bumps searchCount, and searchInBackground fetches page 1 off the UI
 * thread. showResponseOnUiThread then replaces or extends the adapter before invalidateOnUiThread
 * refreshes labels, footer and loading state. Scrolling to the footer fetches further pages
 * through searchMoreInBackground, using the criteria stored by the first search. A prefecture
 * choice is saved and reloads the cities behind the city spinner.
 */
package luck.of.wise.zipsearch;

import static android.app.Activity.RESULT_OK;

import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import luck.of.wise.zipsearch.adapter.ZipAdapter;
import luck.of.wise.zipsearch.data.MyPrefs_;
import luck.of.wise.zipsearch.data.Response;
import luck.of.wise.zipsearch.data.X0402;
import luck.of.wise.zipsearch.data.Zip;
import luck.of.wise.zipsearch.rest.RestClient;
import luck.of.wise.zipsearch.view.ZipView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.springframework.web.client.RestClientException;

@EFragment(R.layout.fragment_advanced)
public class AdvancedFragment extends Fragment {
	
	@ViewById
	ImageButton imageButtonSpeak;
	
	@ViewById
	ImageButton imageButtonSearch;
	
	@ViewById
	EditText editTextWord;
	
	@ViewById
	ListView listViewZips;
	
	@ViewById
	TextView textViewResult;
	
	@ViewById
	TextView textViewCount;
	
	@ViewById
	TextView textViewLabel;
	
	@ViewById
	LinearLayout linearLayoutZip;
	
	@ViewById
	LinearLayout linearLayoutInitial;
	
	@ViewById
	LinearLayout linearLayoutResult;
	
	@ViewById
	LinearLayout linearLayoutLoading;
	
	@ViewById
	ZipView zipView;

	@ViewById
	Spinner spinnerPrefectures;
	
	@ViewById
	Spinner spinnerCities;

	@Bean
	ZipAdapter zipAdapter;

	@RestService
	RestClient restClient;
	
	@Pref
	MyPrefs_ myPrefs;
	
	/**
	 * Loading row appended below the list; it is shown while a page is being fetched and hidden
	 * once page drops below zero.
	 */
	View viewFooter;

	/**
	 * Page number of the last request: 1 for a new search, raised by one per further page, and -1
	 * when no further page may be requested. Starting at -1 keeps paging and the footer off until
	 * the first search.
	 */
	int page = -1;
	
	/**
	 * Counts the searches started. Each request carries the count of its search, so that a
	 * response that a newer search has overtaken is dropped.
	 */
	int searchCount = 0;
	
	String word = "";
	
	String x0401 = "";
	
	String x0402 = "";
  
	int totalCount = 0;
  
	/**
	 * True while a request is in flight; invalidateOnUiThread clears it so onScroll may request
	 * the next page.
	 */
	boolean isLoading = false;
  
	/**
	 * Becomes true once a first page arrives and stays true; only then does setSearchEnabled
	 * reveal the result header or the no-match label.
	 */
	boolean isSearched = false;
  
	/**
	 * Whether the detail panel is shown or sliding in; checked together with the panel's
	 * visibility so a slide starts only from the opposite state.
	 */
	boolean isShown = false;
	
	/**
	 * Cities of the selected prefecture, in the order of the city spinner after its first entry.
	 */
	List<X0402> mX0402List = new ArrayList<>();

	/**
	 * Request code that ties the speech recognizer's result to onResult.
	 */
	private static final int REQUEST_CODE = 1001;

	Animation animationIn;
	
	Animation animationOut;
	
	@AfterViews
	void afterViews() {
		
		// Lets search() move focus from the text field to this button.
		imageButtonSearch.setFocusable(true);
		
		editTextWord.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is consumed; any other action falls through to the
				// default handling.
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					handled = true;
				}
				return handled;
			}
			
		});
		
		// The footer is added before setAdapter, which older platform versions require for a
		// footer to appear.
		listViewZips.addFooterView(getFooter());
		listViewZips.setAdapter(zipAdapter);
		listViewZips.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A touch scroll hides the keyboard and closes the detail panel.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(editTextWord.getWindowToken(), 0);
					hideZipView();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Paging runs only while the last row, the footer included, is in view, no request
				// is in flight and page is positive. A page of -1 means there is no search yet, the
				// last page has arrived or a request failed, so no further request is made.
				// isLoading is set here, on the UI thread, so the next callback cannot start another.
				if (totalItemCount == firstVisibleItem + visibleItemCount && !isLoading && page > 0) {
					page++;
					isLoading = true;
					searchMoreInBackground(searchCount);
				}
			}
		});
		
		animationIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up_in);
		animationIn.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// Made visible when the slide starts, so the panel is drawn while sliding in.
				linearLayoutZip.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		
		animationOut = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down_out);
		animationOut.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Set to gone only after the slide finishes, so the panel stays drawn while
				// sliding out.
				linearLayoutZip.setVisibility(View.GONE);
			}
		});
		
		// Syncs the flag with the layout's starting visibility.
		if (linearLayoutZip.getVisibility() != View.VISIBLE) {
			isShown = false;
		}
		
		// A prefecture choice is remembered and reloads the city spinner.
		spinnerPrefectures.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				myPrefs.lastSelectedX0401().put(position);
				loadX0402s();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
		// Restores the last prefecture from preferences.
		spinnerPrefectures.setSelection(myPrefs.lastSelectedX0401().get());
		loadX0402s();
		// With page still -1, this call only sets the empty view and labels and hides the footer
		// before any search.
		invalidateOnUiThread();
	}
	
	@ItemClick
	void listViewZips(Zip zip) {
		zipView.setZip(zip);
		showZipView();
	}
	
	@Click
	void imageButtonSpeak() {
		// Closes the panel before the recognizer screen opens. If starting the recognizer throws,
		// for example because no activity handles the intent, the user is told and the button is
		// hidden so it is not offered again.
		hideZipView();
		try {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "お話ください");
			startActivityForResult(intent, REQUEST_CODE);
		} catch (Exception e) {
			Toast.makeText(getActivity(), "音声入力が利用できません。", Toast.LENGTH_SHORT).show();
			imageButtonSpeak.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Handles the speech recognizer's result.
	 */
	@OnActivityResult(REQUEST_CODE)
	void onResult(int resultCode, Intent data) {
		// Only the first recognition candidate is used; it replaces the text and starts a search.
		// A cancelled or failed recognition leaves the field unchanged.
		if (RESULT_OK == resultCode) {
			ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (results.size() > 0) {
				editTextWord.setText(results.get(0));
				search();
			}
		}
	}
	
	@Click
	void imageButtonSearch() {
		search();
	}
	
	/**
	 * Returns false when the press was consumed by closing an open detail panel, true otherwise.
	 */
	public boolean allowBackPressed() {
		boolean allow = true;
		if (isShown) {
			hideZipView();
			allow = false;
		}
		return allow;
	}
	
	void search() {
		// Setting page to 1 makes showResponseOnUiThread replace the list rather than append to
		// it.
		page = 1;
		hideZipView();
		String word = editTextWord.getText().toString().replaceAll("　", " ").trim();
		imageButtonSearch.requestFocus();
		editTextWord.setError(null);
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(editTextWord.getWindowToken(), 0);
		// Swaps the result area for the loading view and disables both buttons.
		setSearchEnabled(false);
		viewFooter.setVisibility(View.VISIBLE);
		isLoading = true;
		// The new count makes any response to an earlier search stale.
		searchCount++;
		searchInBackground(word, searchCount);
	}
	
	/**
	 * Runs at once when already on the UI thread, so a change to the adapter in
	 * showResponseOnUiThread and this refresh come in one step.
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE)
	void invalidateOnUiThread() {
		listViewZips.setEmptyView(linearLayoutInitial);
		zipAdapter.notifyDataSetChanged();
		// A first page scrolls back to the top.
		if (page == 1) {
			listViewZips.setSelection(0);
		}
		
		setSearchEnabled(true);
		// The label reads the spinners as they are now: the prefecture, then the chosen city, then
		// ">" and the stored word when it is not empty. The city is skipped at position 0, the
		// no-selection entry.
		String label = spinnerPrefectures.getSelectedItem().toString();
		if (spinnerCities.getSelectedItemPosition() > 0) {
			label += spinnerCities.getSelectedItem().toString();
		}
		if (word != null && word.length() > 0) {
			label += ">" + word;
		}
		textViewResult.setText("検索結果「" + label + "」");
		textViewCount.setText(totalCount + "件");
		
		// A single hit is opened at once. The flag and visibility are reset first so showZipView's
		// guard passes and the slide plays, and page -1 stops paging and hides the footer below.
		if (zipAdapter.getCount() == 1) {
			isShown = false;
			linearLayoutZip.setVisibility(View.GONE);
			zipView.setZip(zipAdapter.getItem(0));
			showZipView();
			page = -1;
		}
		
		isLoading = false;
		
		if (page < 0) {
			viewFooter.setVisibility(View.GONE);
		}
	}
	
	@Background
	void searchInBackground(String word, int searchCount) {
		// Word and codes are kept in fields so that later pages reuse the same criteria even if
		// the spinners change after the first search. showResponseOnUiThread keeps the word.
		x0401 = getX0401();
		x0402 = getX0402();
		String type = null;
		// "1" is sent as type when the withoutCorp preference is on; otherwise type is null.
		if (myPrefs.withoutCorp().get()) {
			type = "1";
		}
		Response response = null;
		try {
			response = restClient.searchByWord(x0401, x0402, word, type, page);
		} catch (RestClientException e) {
			// Offline or a server error: showResponseOnUiThread reports it.
		}
		showResponseOnUiThread(searchCount, word, response);
	}
	
	@Background
	void searchMoreInBackground(int searchCount) {
		// Reuses the word and codes stored by the first search, and the page already raised in
		// onScroll.
		String type = null;
		if (myPrefs.withoutCorp().get()) {
			type = "1";
		}
		Response response = null;
		try {
			response = restClient.searchByWord(x0401, x0402, word, type, page);
		} catch (RestClientException e) {
			// Offline or a server error: showResponseOnUiThread reports it.
		}
		showResponseOnUiThread(searchCount, word, response);
	}
	
	/**
	 * Takes a response on the UI thread, where the list reads the adapter: page 1 replaces the
	 * list and a later page is appended. A response whose search a newer one has overtaken is
	 * dropped. A failed request (null) is reported, keeps the last results and ends paging.
	 */
	@UiThread
	void showResponseOnUiThread(int searchCount, String word, Response response) {
		// Stale response: a newer search has started since this request was sent.
		if (searchCount != this.searchCount) {
			return;
		}
		if (response == null) {
			Toast.makeText(textViewResult.getContext(), "通信エラーが発生しました。", Toast.LENGTH_SHORT).show();
			page = -1;
		} else if (page == 1) {
			this.word = word;
			isSearched = true;
			// Total count of the response, shown by invalidateOnUiThread.
			totalCount = response.getCount();
			zipAdapter.setData(response.getZips());
		} else {
			totalCount = response.getCount();
			List<Zip> zipList = response.getZips();
			if (zipList.size() > 0) {
				for (Zip zip : zipList) {
					zipAdapter.add(zip);
				}
				// Paging ends when the last page arrives or a page is empty. For example, with 3
				// total pages, scrolling requests pages 2 and 3, and after page 3 arrives page
				// becomes -1.
				if (response.getTotalPages() == response.getCurrentPage()) {
					page = -1;
				}
			} else {
				page = -1;
			}
		}
		invalidateOnUiThread();
	}

	private void setSearchEnabled(boolean enabled) {
		// Disabled while loading and enabled again when a response is shown; the label reads the
		// no-match text only after a search that returned no rows.
		imageButtonSpeak.setEnabled(enabled);
		imageButtonSearch.setEnabled(enabled);
		if (enabled) {
			if (isSearched) {
				linearLayoutResult.setVisibility(View.VISIBLE);
			}
			linearLayoutLoading.setVisibility(View.GONE);
		} else {
			linearLayoutInitial.setVisibility(View.GONE);
			linearLayoutResult.setVisibility(View.GONE);
			linearLayoutLoading.setVisibility(View.VISIBLE);
		}
		if (isSearched && zipAdapter.getCount() == 0) {
			textViewLabel.setText("該当データなし");
		} else {
			textViewLabel.setText("都道府県検索");
		}
	}
	
	private void showZipView() {
		// Starts the slide-in only when the panel is closed by both the flag and its visibility;
		// the in-animation makes it visible.
		if (!isShown && linearLayoutZip.getVisibility() != View.VISIBLE) {
			isShown = true;
			linearLayoutZip.startAnimation(animationIn);
		}
	}
	
	private void hideZipView() {
		// Mirrors showZipView: only an open, visible panel slides out, and the out-animation hides
		// it at the end.
		if (isShown && linearLayoutZip.getVisibility() == View.VISIBLE) {
			isShown = false;
			linearLayoutZip.startAnimation(animationOut);
		}
	}

	@Background
	void loadX0402s(){
		try {
			mX0402List =restClient.searchX0402(getX0401()).getX0402s();
		} catch (RestClientException e) {
			// Offline or a server error: only "指定なし" is offered.
			mX0402List = null;
		}
		showCities();
	}

	@UiThread
	void showCities(){
		// Rebuilds the city spinner: the first entry means no city, followed by each city's
		// address in list order, which getX0402 relies on. A new adapter starts at its first
		// entry, so an earlier city choice is cleared.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.add("指定なし");
		if(mX0402List!=null){
			for(X0402 x0402:mX0402List){
				adapter.add(x0402.getAddress());
			}
		}
		spinnerCities.setAdapter(adapter);
	}



	private String getX0401(){
		// The values array is indexed by spinner position, so it must list prefectures in the
		// spinner's order.
		return getActivity().getResources().getStringArray(R.array.prefecture_values)[spinnerPrefectures.getSelectedItemPosition()];
	}

	private String getPrefName(){
		return getActivity().getResources().getStringArray(R.array.prefecture_names)[spinnerPrefectures.getSelectedItemPosition()];
	}

	private String getX0402(){
		// Spinner position 0 is the no-city entry, so position n maps to list index n-1; for
		// example, position 3 gives mX0402List.get(2). With no city chosen or no list, the request
		// gets null.
		if(mX0402List!=null&&mX0402List.size()>0
				&&spinnerCities.getSelectedItemPosition()>0){
			return mX0402List.get(spinnerCities.getSelectedItemPosition()-1).getCode();
		}
		return null;
	}


	private View getFooter() {
		// Inflated once and reused, since search() and invalidateOnUiThread toggle this same view.
		if (viewFooter == null) {
			viewFooter = getActivity().getLayoutInflater().inflate(R.layout.view_footer, null);
		}
		return viewFooter;
	}
}
