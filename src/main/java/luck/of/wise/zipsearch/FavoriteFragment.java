/*
 * Lists saved favorites and shows one chosen entry in a ZipView panel that slides in and out.
 * afterViews starts a background query of all Favorite rows through the OrmLite DAO, and the rows
 * come back on the UI thread in invalidateOnUiThread. That method fills the adapter and the count
 * label, switches between the initial and result layouts, and opens the panel by itself when
 * exactly one favorite exists. isShown together with the panel's visibility decides whether
 * showZipView and hideZipView start an animation; back presses and touch scrolling close the
 * panel, and requery resets it and reloads the list.
 */
package luck.of.wise.zipsearch;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import luck.of.wise.zipsearch.adapter.FavoriteAdapter;
import luck.of.wise.zipsearch.data.DatabaseHelper;
import luck.of.wise.zipsearch.data.Favorite;
import luck.of.wise.zipsearch.view.ZipView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_favorite)
public class FavoriteFragment extends Fragment {

    @ViewById
    LinearLayout linearLayoutInitial;

    @ViewById
    LinearLayout linearLayoutResult;

    @ViewById
    TextView textViewCount;

    @ViewById
    ListView listViewFavorites;

    @Bean
    FavoriteAdapter favoriteAdapter;

    @OrmLiteDao(helper = DatabaseHelper.class, model = Favorite.class)
    Dao<Favorite, Long> mFavoriteDao;

    @ViewById
    LinearLayout linearLayoutZip;

    @ViewById
    TextView textViewResult;

    @ViewById
    TextView textViewLabel;

    @ViewById
    ZipView zipView;

    /**
     * Loaded in afterViews; their listeners make the panel visible when the in-animation starts
     * and set it to GONE when the out-animation ends.
     */
    Animation animationIn;
    Animation animationOut;
    /**
     * Set as soon as an animation is started, while visibility changes only at animation start or
     * end, so the show and hide methods check both.
     */
    boolean isShown = false;

    @AfterViews
    void afterViews() {
        selectFavoriteList();
        listViewFavorites.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a finger-driven scroll hides the keyboard and the panel; flings and the
                // idle state leave them alone.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    InputMethodManager inputMethodManager =
                            (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(listViewFavorites.getWindowToken(), 0);
                    hideZipView();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        animationIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up_in);
        animationIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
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
        animationOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                linearLayoutZip.setVisibility(View.GONE);
            }
        });

        // Brings the flag back in line with the panel when afterViews runs and the panel is not
        // visible.
        if (linearLayoutZip.getVisibility() != View.VISIBLE) {
            isShown = false;
        }
    }

    @ItemClick
    void listViewFavorites(Favorite favorite) {
        // Loads the tapped favorite's zip and slides the panel in; if the panel is already open,
        // showZipView returns early and only the content changes.
        zipView.setZip(favorite.getZip());
        showZipView();
    }


    public boolean allowBackPressed() {
        // Returns false to consume the back press by closing the open panel; true lets the
        // activity handle it.
        if (isShown) {
            hideZipView();
            return false;
        }
        return true;
    }


    public void requery() {

        InputMethodManager inputMethodManager =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(listViewFavorites.getWindowToken(), 0);

        // The panel is reset without animation, flag and visibility together, so the next
        // showZipView passes its guard and animates in.
        isShown = false;
        linearLayoutZip.setVisibility(View.GONE);

        selectFavoriteList();

    }


    @UiThread
    void invalidateOnUiThread(List<Favorite> favorites) {

        // The data is swapped here, on the UI thread where the list reads it. Setting the adapter
        // again refreshes the list and scrolls it to the top.
        favoriteAdapter.setData(favorites);
        listViewFavorites.setAdapter(favoriteAdapter);
        listViewFavorites.setSelection(0);
        setSearchEnabled(true);
        // The count is shown with the "件" suffix, e.g. three favorites give "3件".
        textViewCount.setText(favoriteAdapter.getCount() + "件");

        // With a single favorite the panel is reset first so showZipView's guard passes even if it
        // was open, then that entry is shown.
        if (favoriteAdapter.getCount() == 1) {
            isShown = false;
            linearLayoutZip.setVisibility(View.GONE);
            zipView.setZip(favoriteAdapter.getItem(0).getZip());
            showZipView();
        }

    }


    @Background
    void selectFavoriteList() {

        try {

            invalidateOnUiThread(mFavoriteDao.queryForAll());
        } catch (SQLException e) {

        }
    }

    /**
     * true chooses the initial layout for an empty list and the result layout otherwise; false
     * hides both.
     */
    private void setSearchEnabled(boolean enabled) {
        if (enabled) {

            if (favoriteAdapter.getCount() > 0) {
                linearLayoutInitial.setVisibility(View.GONE);
                linearLayoutResult.setVisibility(View.VISIBLE);
            } else {
                linearLayoutInitial.setVisibility(View.VISIBLE);
                linearLayoutResult.setVisibility(View.GONE);
            }

        } else {
            linearLayoutInitial.setVisibility(View.GONE);
            linearLayoutResult.setVisibility(View.GONE);
        }
    }

    private void showZipView() {
        // Skips when already flagged or still visible; during the out-animation the panel stays
        // VISIBLE until onAnimationEnd, so a tap in that time is ignored.
        if (isShown || linearLayoutZip.getVisibility() == View.VISIBLE) {
            return;
        }
        isShown = true;
        linearLayoutZip.startAnimation(animationIn);
    }

    private void hideZipView() {
        // Hiding needs both the flag set and the panel visible, so a second call while the
        // out-animation runs does nothing.
        if (!isShown || linearLayoutZip.getVisibility() != View.VISIBLE) {
            return;
        }
        isShown = false;
        linearLayoutZip.startAnimation(animationOut);
    }
}
