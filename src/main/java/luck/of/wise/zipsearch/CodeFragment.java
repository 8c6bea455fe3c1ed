/*
 * Drives a screen where a seven-character code is typed one digit per box on an in-app number pad,
 * searched through a REST client off the UI thread, and shown in a paged list with a detail panel.
 * Key presses write into the current box and move focus on; a full last box or the search key
 * starts a search. search resets paging and bumps searchCount, searchInBackground fetches page 1,
 * and showResponseOnUiThread drops overtaken responses, fills the adapter and calls
 * invalidateOnUiThread to refresh list, labels and footer. Scrolling to the footer fetches later
 * pages while page is positive, and allowBackPressed closes the pad, then the panel, before a back
 * press may leave.
 */
package luck.of.wise.zipsearch;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.springframework.web.client.RestClientException;

@EFragment(R.layout.fragment_code)
public class CodeFragment extends Fragment {
    @RestService
    RestClient restClient;

    @Bean
    ZipAdapter zipAdapter;

    @Pref
    MyPrefs_ myPrefs;

    @ViewById
    LinearLayout linearLayoutZip;
    @ViewById
    ZipView zipView;

    @ViewById
    LinearLayout linearLayoutInitial;
    @ViewById
    LinearLayout linearLayoutResult;
    @ViewById
    LinearLayout linearLayoutLoading;

    @ViewById
    TextView textViewLabel;
    @ViewById
    TextView textViewResult;
    @ViewById
    TextView textViewCount;

    @ViewById
    EditText editTextCode0;
    @ViewById
    EditText editTextCode1;
    @ViewById
    EditText editTextCode2;
    @ViewById
    EditText editTextCode3;
    @ViewById
    EditText editTextCode4;
    @ViewById
    EditText editTextCode5;
    @ViewById
    EditText editTextCode6;
    @ViewById
    ListView listViewZips;

    @ViewById
    Button button0;
    @ViewById
    Button button1;
    @ViewById
    Button button2;
    @ViewById
    Button button3;
    @ViewById
    Button button4;
    @ViewById
    Button button5;
    @ViewById
    Button button6;
    @ViewById
    Button button7;
    @ViewById
    Button button8;
    @ViewById
    Button button9;

    View viewFooter;
    View keyboard;

    /**
     * Paging state: -1 means no search yet, no further pages or a failed request, and 1 or more is
     * the page last requested. onScroll only loads more while this is positive.
     */
    int page = -1;
    /**
     * Counts the searches started. Each request carries the count of its search, so that a
     * response that a newer search has overtaken is dropped.
     */
    int searchCount = 0;
    /**
     * Code whose first page last came back; later pages query it, the result header shows it, and
     * afterViews puts it back into the boxes.
     */
    String code = "";
    /**
     * Total reported by the most recent accepted response, shown next to the result header.
     */
    int totalCount = 0;

    /**
     * True while a page request or a list refresh is running, so onScroll starts no second load.
     */
    boolean isLoading = false;
    /**
     * Becomes true on the first page-1 response and is never reset; from then on the result area
     * can be shown and an empty list shows the no-match label.
     */
    boolean isSearched = false;
    /**
     * Tracks whether the detail panel is shown or opening. It is flipped before the animation
     * runs, so it can differ from the panel's visibility mid-animation.
     */
    boolean isShown = false;

    @AfterViews
    void afterViews() {
        // The pad layout comes from a preference. Both layouts must hold button0 to button9,
        // buttonDel, buttonSearch and linearNumberKeyboard, or the lookups below return null.
        LinearLayout layout = (LinearLayout) getView().findViewById(R.id.linearLayoutKeyboard);
        keyboard = null;
        if (myPrefs.usePCKeyboard().get()) {
            keyboard = getActivity().getLayoutInflater().inflate(R.layout.layout_number_keyboard_pc, null);
        } else {
            keyboard = getActivity().getLayoutInflater().inflate(R.layout.layout_number_keyboard_phone, null);
        }

        keyboard.findViewById(R.id.button0).setOnClickListener(numberOnClickListener);
        keyboard.findViewById(R.id.button1).setOnClickListener(numberOnClickListener);
        keyboard.findViewById(R.id.button2).setOnClickListener(numberOnClickListener);
        keyboard.findViewById(R.id.button3).setOnClickListener(numberOnClickListener);
        keyboard.findViewById(R.id.button4).setOnClickListener(numberOnClickListener);
        keyboard.findViewById(R.id.button5).setOnClickListener(numberOnClickListener);
        keyboard.findViewById(R.id.button6).setOnClickListener(numberOnClickListener);
        keyboard.findViewById(R.id.button7).setOnClickListener(numberOnClickListener);
        keyboard.findViewById(R.id.button8).setOnClickListener(numberOnClickListener);
        keyboard.findViewById(R.id.button9).setOnClickListener(numberOnClickListener);
        keyboard.findViewById(R.id.buttonDel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete clears the current box and steps back one box; the step back fires the
                // focus listener, which makes the earlier box current.
                editTextCurrent.setText(null);
                movePrevious();
            }
        });
        keyboard.findViewById(R.id.buttonSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });
        layout.addView(keyboard, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Cached for hideKeyboard and showKeyboard, which look it up again if it is still null.
        linearLayoutNumberKeyboard = (LinearLayout) keyboard.findViewById(R.id.linearNumberKeyboard);

        // Held true until invalidateOnUiThread or a search result clears it, so the scroll
        // listener set below cannot page before the first refresh.
        isLoading = true;

        editTextCode0.setOnClickListener(mOnClickListener);
        editTextCode1.setOnClickListener(mOnClickListener);
        editTextCode2.setOnClickListener(mOnClickListener);
        editTextCode3.setOnClickListener(mOnClickListener);
        editTextCode4.setOnClickListener(mOnClickListener);
        editTextCode5.setOnClickListener(mOnClickListener);
        editTextCode6.setOnClickListener(mOnClickListener);

        editTextCode0.setOnFocusChangeListener(mOnFocusChangeListener);
        editTextCode1.setOnFocusChangeListener(mOnFocusChangeListener);
        editTextCode2.setOnFocusChangeListener(mOnFocusChangeListener);
        editTextCode3.setOnFocusChangeListener(mOnFocusChangeListener);
        editTextCode4.setOnFocusChangeListener(mOnFocusChangeListener);
        editTextCode5.setOnFocusChangeListener(mOnFocusChangeListener);
        editTextCode6.setOnFocusChangeListener(mOnFocusChangeListener);

        // Refills the boxes from the last searched code, empty on first start, and then enables
        // only boxes whose predecessor holds a digit.
        setCode(code);
        setCodeEnabled();
        editTextCurrent = editTextCode0;
        editTextCurrent.requestFocus();

        // The footer is added before the adapter is set, which older ListView versions require. It
        // also keeps viewFooter non-null for search, which shows and hides it.
        listViewZips.addFooterView(getFooter());

        listViewZips.setAdapter(zipAdapter);
        listViewZips.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Only a scroll started by touch hides the system keyboard and the detail panel; a
                // fling or programmatic scroll leaves them.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(editTextCode0.getWindowToken(), 0);
                    hideZipView();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row, the footer, becomes visible. It does nothing while a
                // load is running or when page is -1. isLoading is set here, on the UI thread, so
                // that the next callback cannot start a second load.
                if (totalItemCount == (firstVisibleItem + visibleItemCount) && !isLoading) {
                    if (page > 0) {
                        page++;
                        isLoading = true;
                        searchMoreInBackground(searchCount);
                    }
                }
            }
        });

        // Opening makes the panel visible at animation start and closing hides it at animation
        // end, so the panel is on screen for the whole slide either way.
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

        // After the view is rebuilt the panel may start hidden while isShown is still true from
        // before; resetting it keeps showZipView from skipping the next open.
        if(linearLayoutZip.getVisibility() != View.VISIBLE) {
            isShown = false;
        }

        // A code passed to search(String) before the views existed is searched now; otherwise the
        // empty state is drawn and isLoading is released.
        if (extraCode != null && extraCode.length() > 0) {
            search(extraCode);
        } else {
            invalidateOnUiThread();
        }
    }

    LinearLayout linearLayoutNumberKeyboard;
    Animation animationIn;
    Animation animationOut;
    EditText editTextCurrent;

    /**
     * After a digit is written, every later box is cleared, so a change in the middle discards the
     * rest, and enabling is recomputed on the cleared state. Focus moves on only when the box
     * holds exactly one character. In the last box a digit starts the search.
     */
    void moveNext() {
        if (editTextCurrent.equals(editTextCode0)) {
            editTextCode1.setText(null);
            editTextCode2.setText(null);
            editTextCode3.setText(null);
            editTextCode4.setText(null);
            editTextCode5.setText(null);
            editTextCode6.setText(null);

            setCodeEnabled();

            if (editTextCurrent.length() == 1) {
                editTextCode0.setError(null);
                editTextCurrent = editTextCode1;
                editTextCurrent.requestFocus();
            }
        } else if (editTextCurrent.equals(editTextCode1)) {
            editTextCode2.setText(null);
            editTextCode3.setText(null);
            editTextCode4.setText(null);
            editTextCode5.setText(null);
            editTextCode6.setText(null);

            setCodeEnabled();

            if (editTextCurrent.length() == 1) {
                editTextCurrent = editTextCode2;
                editTextCurrent.requestFocus();
            }
        } else if (editTextCurrent.equals(editTextCode2)) {
            editTextCode3.setText(null);
            editTextCode4.setText(null);
            editTextCode5.setText(null);
            editTextCode6.setText(null);

            setCodeEnabled();

            if (editTextCurrent.length() == 1) {
                editTextCurrent = editTextCode3;
                editTextCurrent.requestFocus();
            }
        } else if (editTextCurrent.equals(editTextCode3)) {
            editTextCode4.setText(null);
            editTextCode5.setText(null);
            editTextCode6.setText(null);

            setCodeEnabled();

            if (editTextCurrent.length() == 1) {
                editTextCurrent = editTextCode4;
                editTextCurrent.requestFocus();
            }
        } else if (editTextCurrent.equals(editTextCode4)) {
            editTextCode5.setText(null);
            editTextCode6.setText(null);

            setCodeEnabled();

            if (editTextCurrent.length() == 1) {
                editTextCurrent = editTextCode5;
                editTextCurrent.requestFocus();
            }
        } else if (editTextCurrent.equals(editTextCode5)) {
            editTextCode6.setText(null);

            setCodeEnabled();

            if (editTextCurrent.length() == 1) {
                editTextCurrent = editTextCode6;
                editTextCurrent.requestFocus();
            }
        } else if (editTextCurrent.equals(editTextCode6)) {
            if (editTextCurrent.length() == 1) {
                search();
            }
        }
    }

    /**
     * Moves focus one box back; the first box keeps focus. Requesting focus triggers
     * mOnFocusChangeListener, which also shows the pad.
     */
    void movePrevious() {
        if (editTextCurrent.equals(editTextCode0)) {
            editTextCurrent = editTextCode0;
            editTextCurrent.requestFocus();
        } else if (editTextCurrent.equals(editTextCode1)) {
            editTextCurrent = editTextCode0;
            editTextCurrent.requestFocus();
        } else if (editTextCurrent.equals(editTextCode2)) {
            editTextCurrent = editTextCode1;
            editTextCurrent.requestFocus();
        } else if (editTextCurrent.equals(editTextCode3)) {
            editTextCurrent = editTextCode2;
            editTextCurrent.requestFocus();
        } else if (editTextCurrent.equals(editTextCode4)) {
            editTextCurrent = editTextCode3;
            editTextCurrent.requestFocus();
        } else if (editTextCurrent.equals(editTextCode5)) {
            editTextCurrent = editTextCode4;
            editTextCurrent.requestFocus();
        } else if (editTextCurrent.equals(editTextCode6)) {
            editTextCurrent = editTextCode5;
            editTextCurrent.requestFocus();
        }
    }

    @ItemClick
    void listViewZips(Zip zip) {
        // A tapped row opens the detail panel with that entry; showZipView also hides the pad.
        zipView.setZip(zip);
        showZipView();
    }

    /**
     * Each pad digit replaces the current box's text with the button label and then advances
     * through moveNext.
     */
    View.OnClickListener numberOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Button button = (Button) view;
            editTextCurrent.setText(button.getText().toString());
            moveNext();
        }
    };

    /**
     * Focus decides which box the pad writes into, so a box the user taps directly becomes the
     * target.
     */
    View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                editTextCurrent = (EditText) v;
                showKeyboard();
            }
        }
    };
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showKeyboard();
        }
    };

    /**
     * Returns true only when there was nothing to close. The first press hides the pad if it was
     * visible, a later one closes the detail panel, and only then is the back press allowed.
     */
    public boolean allowBackPressed() {
        boolean result = false;

        if (!hideKeyboard()) {
            if(isShown) {
                hideZipView();
            } else {
                result = true;
            }
        }

        return result;
    }

    String extraCode = null;

    /**
     * Before afterViews has bound the boxes, editTextCode0 is null, so the code is stored and
     * searched in afterViews. Otherwise it fills the boxes and searches at once.
     */
    public void search(String code) {
        if (editTextCode0 != null) {
            setCode(code);
            setCodeEnabled();
            search();

            extraCode = null;
        } else {
            // Padded to seven characters; setCode pads again, so a short code such as "123" still
            // fills three boxes and leaves four empty.
            extraCode = code + "       ";
        }
    }

    /**
     * Box n+1 is enabled only when box n holds text, so digits are entered left to right. Example:
     * boxes "1", "2", empty enables boxes 0 to 2 and disables 3 to 6.
     */
    private void setCodeEnabled() {
        editTextCode0.setEnabled(true);

        if (editTextCode0.length() > 0) {
            editTextCode1.setEnabled(true);
        } else {
            editTextCode1.setEnabled(false);
        }

        if (editTextCode1.length() > 0) {
            editTextCode2.setEnabled(true);
        } else {
            editTextCode2.setEnabled(false);
        }

        if (editTextCode2.length() > 0) {
            editTextCode3.setEnabled(true);
        } else {
            editTextCode3.setEnabled(false);
        }

        if (editTextCode3.length() > 0) {
            editTextCode4.setEnabled(true);
        } else {
            editTextCode4.setEnabled(false);
        }

        if (editTextCode4.length() > 0) {
            editTextCode5.setEnabled(true);
        } else {
            editTextCode5.setEnabled(false);
        }

        if (editTextCode5.length() > 0) {
            editTextCode6.setEnabled(true);
        } else {
            editTextCode6.setEnabled(false);
        }
    }

    /**
     * Hides the pad and panel first so the loading view is not covered.
     */
    void search() {
        hideKeyboard();
        hideZipView();

        String code = getCode();
        // An empty code makes no request and puts an error and focus on the first box; a partial
        // code is still searched.
        if (code.length() == 0) {
            editTextCode0.requestFocusFromTouch();
            editTextCode0.setError("郵便番号を入力してください");
        } else {
            setSearchEnabled(false);
            textViewCount.setText(null);
            // The footer marks that more rows may follow; invalidateOnUiThread hides it once page
            // drops below zero.
            viewFooter.setVisibility(View.VISIBLE);

            // page is set to 1 before the request because both the background call and
            // showResponseOnUiThread read it to tell a first page from a later one.
            page = 1;
            isLoading = true;
            // The bumped count travels with the request; a newer search bumps it again and the
            // older response is then ignored.
            searchCount++;
            searchInBackground(code, searchCount);
        }
    }

    /**
     * Returns true only when it actually hid the pad, which allowBackPressed uses to consume one
     * back press.
     */
    private boolean hideKeyboard() {
        boolean result = false;

        if (linearLayoutNumberKeyboard == null && keyboard != null) {
            linearLayoutNumberKeyboard = (LinearLayout) keyboard.findViewById(R.id.linearNumberKeyboard);
        }
        if (linearLayoutNumberKeyboard != null && linearLayoutNumberKeyboard.getVisibility() == View.VISIBLE) {
            linearLayoutNumberKeyboard.setVisibility(View.GONE);
            result = true;
        }

        return result;
    }

    /**
     * Showing the pad also closes the detail panel so the two do not overlap.
     */
    private void showKeyboard() {
        if (linearLayoutNumberKeyboard == null && keyboard != null) {
            linearLayoutNumberKeyboard = (LinearLayout) keyboard.findViewById(R.id.linearNumberKeyboard);
        }
        if (linearLayoutNumberKeyboard != null) {
            linearLayoutNumberKeyboard.setVisibility(View.VISIBLE);
        }

        hideZipView();
    }

    /**
     * Runs on the UI thread and is called from afterViews and showResponseOnUiThread. It runs at
     * once when already on the UI thread, so a change to the adapter and this refresh come in one
     * step.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void invalidateOnUiThread() {
        isLoading = true;

        listViewZips.setEmptyView(linearLayoutInitial);
        zipAdapter.notifyDataSetChanged();
        // Only a first page jumps to the top; appended pages keep the scroll position.
        if (page == 1) {
            listViewZips.setSelection(0);
        }
        // Restores the result or empty view and sets the header label from the adapter's new
        // count.
        setSearchEnabled(true);

        textViewResult.setText("検索結果「" + code + "」");
        textViewCount.setText(totalCount + "件");

        // A single result opens its detail panel at once and stops paging. isShown and visibility
        // are reset first so showZipView does not skip the open.
        if (zipAdapter.getCount() == 1) {
            isShown = false;
            linearLayoutZip.setVisibility(View.GONE);
            zipView.setZip(zipAdapter.getItem(0));
            showZipView();
            page = -1;
        }

        // No more pages (or a failed request) removes the footer, so scrolling to the end no
        // longer shows it.
        if (page < 0) {
            viewFooter.setVisibility(View.GONE);
        }

        // Released last, after the adapter and footer changes, so onScroll sees the final list
        // before it can request another page.
        isLoading = false;
    }

    /**
     * Runs off the UI thread and asks for page 1. showResponseOnUiThread saves the code so that
     * later pages query the same one, and it replaces the adapter contents.
     */
    @Background
    void searchInBackground(String code, int searchCount) {
        // The type argument is "1" when the withoutCorp preference is on and null otherwise.
        String type = null;
        if(myPrefs.withoutCorp().get()) {
            type = "1";
        }
        Response response = null;
        try {
            // page is read on this background thread; search set it to 1 on the UI thread just
            // before starting this call.
            response = restClient.searchByCode(code, type, page);
        } catch (RestClientException e) {
            // Offline or a server error: showResponseOnUiThread reports it.
        }

        // Always returns to the UI thread, with null on failure, so the loading view is cleared
        // even when the request fails.
        showResponseOnUiThread(searchCount, code, response);
    }

    /**
     * Asks for the next page, which showResponseOnUiThread appends.
     */
    @Background
    void searchMoreInBackground(int searchCount) {
        // Same filter as the first page. The code is the field saved from the page-1 response, and
        // page was already incremented by onScroll.
        String type = null;
        if(myPrefs.withoutCorp().get()) {
            type = "1";
        }
        Response response = null;
        try {
            response = restClient.searchByCode(code, type, page);
        } catch (RestClientException e) {
            // Offline or a server error: showResponseOnUiThread reports it.
        }

        showResponseOnUiThread(searchCount, code, response);
    }

    /**
     * Takes a response on the UI thread, where the list reads the adapter: page 1 replaces the
     * list and a later page is appended. Paging stops once the response reports its current page
     * as the last one, or when the page comes back empty. A response whose search a newer one has
     * overtaken is dropped. A failed request (null) is reported, keeps the last results and ends
     * paging.
     */
    @UiThread
    void showResponseOnUiThread(int searchCount, String code, Response response) {
        // Example: a search with count 2 is overtaken by a new one that raised the field to 3; its
        // response arrives with 2 and is dropped without touching the list.
        if (searchCount != this.searchCount) {
            return;
        }

        if (response == null) {
            Toast.makeText(textViewResult.getContext(), "通信エラーが発生しました。", Toast.LENGTH_SHORT).show();
            // Paging stops, so a later scroll does not retry; a new search is needed.
            page = -1;
        } else if (page == 1) {
            // The code is stored only here, so pages 2 and later query the code of the search
            // whose first page succeeded.
            this.code = code;
            isSearched = true;
            totalCount = response.getCount();
            // Page 1 does not check the last page, so page stays 1 and reaching the footer asks
            // for page 2, which ends paging if it is empty or last.
            zipAdapter.setData(response.getZips());
        } else {
            totalCount = response.getCount();
            List<Zip> zipList = response.getZips();
            if (zipList.size() > 0) {
                for(Zip zip : zipList) {
                    zipAdapter.add(zip);
                }
                // Example: totalPages 3 and currentPage 3 set page to -1; currentPage 2 keeps page
                // at 2 for the next scroll.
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
        // Enabling shows results only once a search has succeeded; disabling hides the initial and
        // result areas and shows loading.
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

        // Chooses between the no-match label and the normal title from the adapter count at the
        // time of the call.
        if (isSearched && zipAdapter.getCount() == 0) {
            textViewLabel.setText("該当データなし");
        } else {
            textViewLabel.setText("郵便番号検索");
        }
    }

    private void showZipView() {
        // Checks both the flag and visibility, so a call during an opening animation does not
        // restart it.
        if( !isShown && linearLayoutZip.getVisibility() != View.VISIBLE) {
            isShown = true;
            linearLayoutZip.startAnimation(animationIn);
        }
        hideKeyboard();
    }

    private void hideZipView() {
        // Starts the closing slide only when the panel is marked shown and visible; the animation
        // listener sets it to GONE at the end.
        if( isShown && linearLayoutZip.getVisibility() == View.VISIBLE) {
            isShown = false;
            linearLayoutZip.startAnimation(animationOut);
        }
    }

    private View getFooter() {
        // Inflated once and reused, so addFooterView and search work on the same view.
        if (viewFooter == null) {
            viewFooter = getActivity().getLayoutInflater().inflate(R.layout.view_footer, null);
        }
        return viewFooter;
    }

    private String getCode() {
        // Each box is read with any ideographic space turned into a plain space and then trimmed,
        // so blank boxes add nothing; empty boxes in the middle are skipped, not kept as gaps.
        String code = editTextCode0.getText().toString().replaceAll("　", " ").trim()
                + editTextCode1.getText().toString().replaceAll("　", " ").trim()
                + editTextCode2.getText().toString().replaceAll("　", " ").trim()
                + editTextCode3.getText().toString().replaceAll("　", " ").trim()
                + editTextCode4.getText().toString().replaceAll("　", " ").trim()
                + editTextCode5.getText().toString().replaceAll("　", " ").trim()
                + editTextCode6.getText().toString().replaceAll("　", " ").trim();
        return code;
    }

    private void setCode(String code) {
        // Padding with seven spaces makes every substring below safe for codes shorter than seven,
        // and each padded space trims to an empty box. Characters past the seventh are dropped;
        // "1234567890" fills the boxes with "1234567".
        code = code + "       ";
        editTextCode0.setText(code.substring(0, 1).trim());
        editTextCode1.setText(code.substring(1, 2).trim());
        editTextCode2.setText(code.substring(2, 3).trim());
        editTextCode3.setText(code.substring(3, 4).trim());
        editTextCode4.setText(code.substring(4, 5).trim());
        editTextCode5.setText(code.substring(5, 6).trim());
        editTextCode6.setText(code.substring(6, 7).trim());
    }
}
