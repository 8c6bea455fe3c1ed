/*
 * Keyword search screen for Zip entries. A typed or spoken word is trimmed and sent through the
 * REST client on a background thread, and the returned page fills a list that loads further pages
 * when the user scrolls to its footer. search() bumps searchCount and sets page to 1. The
 * background methods pass the response, tagged with that count, to showResponseOnUiThread(), which
 * fills ZipAdapter and calls invalidateOnUiThread() to refresh the list, labels and footer. page,
 * isLoading, word and searchCount are shared by the scroll listener, the search entry points and
 * these callbacks. Tapping a row, or a result of exactly one entry, slides a detail panel up; a
 * drag, a new search or Back slides it down.
 */
package luck.of.wise.zipsearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import luck.of.wise.zipsearch.adapter.ZipAdapter;
import luck.of.wise.zipsearch.data.MyPrefs_;
import luck.of.wise.zipsearch.data.Response;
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

@EFragment(R.layout.fragment_word)
public class WordFragment extends Fragment {
    private static final int REQUEST_CODE = 1001;

    @ViewById
    EditText editTextWord;

    @ViewById
    ImageButton imageButtonSpeak;

    @ViewById
    ImageButton imageButtonSearch;

    @ViewById
    LinearLayout linearLayoutInitial;

    @ViewById
    LinearLayout linearLayoutLoading;

    @ViewById
    LinearLayout linearLayoutResult;

    @ViewById
    ZipView zipView;

    @ViewById
    TextView textViewResult;

    @ViewById
    TextView textViewCount;

    @ViewById
    LinearLayout linearLayoutZip;

    @ViewById
    ListView listViewZips;

    @ViewById
    TextView textViewLabel;

    @Pref
    MyPrefs_ myPrefs;

    @Bean
    ZipAdapter zipAdapter;

    @RestService
    RestClient restClient;

    /**
     * Loaded in afterViews(); its listener makes the panel VISIBLE as the slide-in starts.
     */
    Animation animationIn;

    /**
     * Its listener sets the panel to GONE only when the slide-out ends, so the panel stays VISIBLE
     * while it moves.
     */
    Animation animationOut;

    /**
     * Shown while more pages may come and hidden once page drops below zero; getFooter() creates
     * it once.
     */
    View viewFooter;

    /**
     * Current result page. search() sets it to 1 and each scroll to the bottom adds one. It
     * returns to -1 on the last page, on an empty page, on a single hit or on a failed request,
     * and -1 turns off load-more.
     */
    int page = -1;

    /**
     * Counts the searches started. Each request carries the count of its search, so that a
     * response that a newer search has overtaken is dropped.
     */
    int searchCount = 0;

    /**
     * The word of the last search whose page 1 was shown. searchMoreInBackground() sends this, so
     * later pages keep the same word even if the text field has since changed.
     */
    String word = "";

    /**
     * Hit count from the latest response, shown in textViewCount.
     */
    int totalCount = 0;

    /**
     * True from the moment a request is sent until invalidateOnUiThread() runs.
     */
    boolean isLoading = false;

    /**
     * Turns true with the first page-1 response; setSearchEnabled() then shows the result area and
     * can show the no-data label.
     */
    boolean isSearched = false;

    /**
     * Tracks whether the panel is shown or sliding in. showZipView() and hideZipView() check it
     * together with the real visibility, so a repeated call does not restart an animation.
     */
    boolean isShown = false;

    /**
     * A word handed to search(String) before the views existed; afterViews() runs it.
     */
    String extraWord = null;

    @AfterViews
    void afterViews() {
        imageButtonSearch.setFocusable(true);
        editTextWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    handled = true;
                }
                return handled;
            }
        });

        // Added before setAdapter(), as older platform versions reject a footer added after an
        // adapter is set.
        listViewZips.addFooterView(getFooter());
        listViewZips.setAdapter(zipAdapter);
        listViewZips.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Only a finger drag hides the keyboard and the panel; flings and the idle state
                // do not.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editTextWord.getWindowToken(), 0);

                    hideZipView();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row, which is the footer, is visible. isLoading, set here on
                // the UI thread, blocks a second request while one is pending, and page > 0 stops
                // requests after the last page.
                if ((totalItemCount == firstVisibleItem + visibleItemCount) && !isLoading && (page > 0)) {
                    // page is advanced before the request, because the background method reads it
                    // as the page to fetch.
                    page++;
                    isLoading = true;
                    searchMoreInBackground(searchCount);
                }
            }
        });

        animationIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up_in);
        animationIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                linearLayoutZip.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animationOut = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down_out);
        animationOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                linearLayoutZip.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // If the panel is not visible, isShown is cleared so that showZipView() can slide it in
        // again.
        if (linearLayoutZip.getVisibility() != View.VISIBLE) {
            isShown = false;
        }

        // Runs a word stashed by search(String); otherwise draws the current adapter state.
        if (extraWord != null && extraWord.length() > 0) {
            search(extraWord);
        } else {
            invalidateOnUiThread();
        }
    }

    @ItemClick
    void listViewZips(Zip zip) {
        zipView.setZip(zip);
        showZipView();
    }

    /**
     * If no activity can take the recognizer intent, startActivityForResult throws, and the speak
     * button is hidden for the rest of this view's life.
     */
    @Click
    void imageButtonSpeak() {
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

    @OnActivityResult(REQUEST_CODE)
    void onResult(int resultCode, Intent intent) {
        if (Activity.RESULT_OK == resultCode) {
            ArrayList<String> results = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // The recognizer returns its best match first, so only that one is used.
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
     * Returns false when Back was used to close the detail panel, so the caller should then skip
     * its default Back handling.
     */
    public boolean allowBackPressed() {
        boolean ret = true;
        if (isShown) {
            ret = false;
            hideZipView();
        }

        return ret;
    }

    /**
     * Safe to call before the views exist: editTextWord is still null then, so the word is kept in
     * extraWord for afterViews().
     */
    public void search(String word) {
        if (editTextWord != null) {
            editTextWord.setText(word);
            search();
            // Cleared so afterViews() will not repeat this search.
            extraWord = null;
        } else {
            extraWord = word;
        }
    }

    void search() {
        hideZipView();

        String word = editTextWord.getText().toString().replaceAll("　", " ").trim();
        // An empty word only marks the field with an error; page, searchCount and the list stay as
        // they are.
        if (word.length() == 0) {
            editTextWord.requestFocusFromTouch();
            editTextWord.setError("キーワードを入力してください");
        } else {
            imageButtonSearch.requestFocus();
            editTextWord.setError(null);
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editTextWord.getWindowToken(), 0);

            // Disables both buttons and shows the loading layout until invalidateOnUiThread()
            // enables them again.
            setSearchEnabled(false);
            viewFooter.setVisibility(View.VISIBLE);
            page = 1;
            isLoading = true;
            // From here on, any pending response of an older search fails the count check and is
            // dropped.
            searchCount++;
            searchInBackground(word, searchCount);
        }
    }

    /**
     * Called from afterViews() and showResponseOnUiThread(). It runs at once when already on the UI
     * thread, so a change to the adapter and this refresh come in one step.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void invalidateOnUiThread() {

        listViewZips.setEmptyView(linearLayoutInitial);

        zipAdapter.notifyDataSetChanged();
        // A new first page jumps back to the top row.
        if (page == 1) {
            listViewZips.setSelection(0);
        }
        setSearchEnabled(true);

        textViewResult.setText("検索結果「" + word + "」");
        textViewCount.setText(totalCount + "件");

        // A single hit opens its panel at once. isShown is cleared and the panel set to GONE
        // first, so showZipView() starts the slide-in even if the panel was already up; page -1
        // then ends paging.
        if (zipAdapter.getCount() == 1) {
            isShown = false;
            linearLayoutZip.setVisibility(View.GONE);

            zipView.setZip(zipAdapter.getItem(0));
            showZipView();
            page = -1;
        }

        isLoading = false;
        // With no further page, the footer goes away.
        if (page < 0) {
            viewFooter.setVisibility(View.GONE);
        }
    }

    /**
     * Runs off the UI thread and asks for page 1, which replaces the adapter's whole list. type
     * "1" is sent only when the withoutCorp preference is on; otherwise it is null.
     */
    @Background
    void searchInBackground(String word, int searchCount) {
        String type = null;
        if (myPrefs.withoutCorp().get()) {
            type = "1";
        }

        Response response = null;
        try {
            response = restClient.searchByWord(word, type, page);
        } catch (RestClientException e) {
            // Offline or a server error: showResponseOnUiThread() reports it.
        }

        showResponseOnUiThread(searchCount, word, response);
    }

    /**
     * Reads word and page from the fields: onScroll has already advanced page, and word is the
     * word of the shown page 1.
     */
    @Background
    void searchMoreInBackground(int searchCount) {
        String type = null;
        if (myPrefs.withoutCorp().get()) {
            type = "1";
        }

        Response response = null;
        try {
            response = restClient.searchByWord(word, type, page);
        } catch (RestClientException e) {
            // Offline or a server error: showResponseOnUiThread() reports it.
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
        if (searchCount != this.searchCount) {
            return;
        }

        if (response == null) {
            Toast.makeText(textViewResult.getContext(), "通信エラーが発生しました。", Toast.LENGTH_SHORT).show();
            page = -1;
        } else if (page == 1) {
            // The word is stored only when its page 1 arrives, so the title and later pages use
            // the word of the results on screen.
            this.word = word;
            isSearched = true;
            totalCount = response.getCount();
            // The adapter keeps this list itself, and later pages are appended to this same list
            // through add().
            zipAdapter.setData(response.getZips());
        } else {
            totalCount = response.getCount();

            List<Zip> zipList = response.getZips();

            if (zipList.size() > 0) {
                for (Zip zip : zipList) {
                    zipAdapter.add(zip);
                }
                // Equal values mark the last page; for example totalPages 3 and currentPage 3 set
                // page to -1.
                if (response.getTotalPages() == response.getCurrentPage()) {
                    page = -1;
                }
            } else {
                // An empty page also ends paging.
                page = -1;
            }
        }

        invalidateOnUiThread();
    }

    /**
     * When enabled, the result area appears only after a first search has finished. The label
     * switches to the no-data text when that search found nothing.
     */
    private void setSearchEnabled(boolean bEnabled) {
        imageButtonSpeak.setEnabled(bEnabled);
        imageButtonSearch.setEnabled(bEnabled);

        if (bEnabled) {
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
            textViewLabel.setText("キーワード検索");
        }
    }

    /**
     * Slides in only when the panel is neither flagged nor already visible.
     */
    private void showZipView() {
        if (!isShown) {
            if (linearLayoutZip.getVisibility() != View.VISIBLE) {
                isShown = true;
                linearLayoutZip.startAnimation(animationIn);
            }
        }
    }

    /**
     * isShown is cleared at once, while the panel only turns GONE when animationOut ends.
     */
    private void hideZipView() {
        if (isShown) {
            if (linearLayoutZip.getVisibility() == View.VISIBLE) {
                isShown = false;
                linearLayoutZip.startAnimation(animationOut);
            }
        }
    }

    /**
     * Inflated once with no parent and cached. search() and invalidateOnUiThread() use viewFooter
     * directly, so afterViews() must call this first.
     */
    private View getFooter() {
        if (viewFooter == null) {
            viewFooter = getActivity().getLayoutInflater().inflate(R.layout.view_footer, null);
        }
        return viewFooter;
    }
}
