/*
 * Saves places by searching a word and clicking the panel's favorite box, then checks the
 * favorites tab. The tests cover the count, the list whose item opens a panel, a single favorite
 * opening straight into its panel, and the initial view when there are none. One test holds the
 * reload's background query so that a page key arrives before the UI thread takes the result.
 */
package luck.of.wise.zipsearch;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

    /**
     * Each save relaunches the app through searchWord, so only the stored favorites carry over
     * from one save to the next.
     */
    private static void save(String word) {
        AppRunner.searchWord(word).zipView.findViewById(R.id.checkBoxFavorite).performClick();
    }

    @Test
    public void favoritesTabListsSavedPlacesAndTapOpensOne() {
        save("函館");
        save("宇治");
        FavoriteFragment_ favorites = AppRunner.tab(AppRunner.launch(), 3);

        assertEquals("2件", favorites.textViewCount.getText().toString());
        assertEquals(View.VISIBLE, favorites.linearLayoutResult.getVisibility());
        assertEquals(View.GONE, favorites.linearLayoutZip.getVisibility());
        // Position 1 is the second saved place, 宇治, whose code the panel then shows.
        favorites.listViewFavorites.performItemClick(null, 1, 1);
        AppRunner.settle();
        assertEquals(View.VISIBLE, favorites.linearLayoutZip.getVisibility());
        assertEquals("6110021", AppRunner.text(favorites.zipView, R.id.textViewZipCode));
    }

    @Test
    public void reloadOfTheShownListReachesItOnTheUiThread() {
        save("函館");
        save("宇治");
        MainActivity_ activity = AppRunner.launch();
        FavoriteFragment_ favorites = AppRunner.tab(activity, 3);
        save("鎌倉");
        // Leaving tab 3 and coming back reloads the list. Holding background work before the
        // return lets runHeld finish the query before the key press below.
        AppRunner.tab(activity, 2);
        AppRunner.holdBackground();
        AppRunner.tab(activity, 3);
        AppRunner.runHeld();
        // A page key reaches the list after the reload's query and before the UI thread takes it.
        favorites.listViewFavorites.onKeyDown(KeyEvent.KEYCODE_PAGE_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_UP));
        AppRunner.settle();

        assertEquals("3件", favorites.textViewCount.getText().toString());
    }

    @Test
    public void oneFavoriteOpensDirectlyAndNoneShowsTheEmptyState() {
        MainActivity_ activity = AppRunner.launch();
        FavoriteFragment_ favorites = AppRunner.tab(activity, 3);
        assertEquals(View.VISIBLE, favorites.linearLayoutInitial.getVisibility());
        assertEquals(View.GONE, favorites.linearLayoutResult.getVisibility());

        save("鎌倉");
        AppRunner.tab(activity, 0);
        AppRunner.tab(activity, 3);
        assertEquals("1件", favorites.textViewCount.getText().toString());
        assertEquals(View.VISIBLE, favorites.linearLayoutZip.getVisibility());
        assertEquals("2480005", AppRunner.text(favorites.zipView, R.id.textViewZipCode));
    }
}
