/*
 * Checks that back closes what is open before it finishes MainActivity_. back presses and settles,
 * and backClosesThePanelThenTheApp asserts the two-step close. The tests cover the keyword, code,
 * prefecture and favorites tabs, and on the code tab the number keyboard closes before the panel
 * does.
 */
package luck.of.wise.zipsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackKeyTest {

    /**
     * Settling after onBackPressed lets any work the press started finish before visibility is
     * read.
     */
    private static void back(MainActivity_ activity) {
        activity.onBackPressed();
        AppRunner.settle();
    }

    /** Back closes the open panel and keeps the app; the next back closes the app. */
    private static void backClosesThePanelThenTheApp(MainActivity_ activity, View panel) {
        back(activity);
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesThePanelBeforeTheApp() {
        WordFragment_ word = AppRunner.searchWord("函館");
        backClosesThePanelThenTheApp((MainActivity_) word.getActivity(), word.linearLayoutZip);
    }

    @Test
    public void backOnTheCodeTabHidesTheKeyboardThenThePanel() {
        MainActivity_ activity = AppRunner.launch();
        CodeFragment_ code = AppRunner.tab(activity, 1);
        // Tapping the first code field opens the on-screen number keyboard, and the first back
        // only hides it.
        code.editTextCode0.performClick();
        assertEquals(View.VISIBLE, code.linearLayoutNumberKeyboard.getVisibility());
        back(activity);
        assertEquals(View.GONE, code.linearLayoutNumberKeyboard.getVisibility());
        assertFalse(activity.isFinishing());

        code.search("0400054");
        AppRunner.settle();
        assertEquals(View.VISIBLE, code.linearLayoutZip.getVisibility());
        backClosesThePanelThenTheApp(activity, code.linearLayoutZip);
    }

    @Test
    public void backOnThePrefectureAndFavoriteTabsClosesTheirPanels() {
        AdvancedFragment_ advanced = AdvancedSearchTest.pick(25, 0);
        AdvancedSearchTest.search(advanced, "清水");
        MainActivity_ activity = (MainActivity_) advanced.getActivity();
        // Saving the 清水 result gives the favorites tab a single entry, which opens straight into
        // its panel.
        advanced.zipView.findViewById(R.id.checkBoxFavorite).performClick();
        back(activity);
        assertEquals(View.GONE, advanced.linearLayoutZip.getVisibility());

        FavoriteFragment_ favorites = AppRunner.tab(activity, 3);
        assertEquals(View.VISIBLE, favorites.linearLayoutZip.getVisibility());
        backClosesThePanelThenTheApp(activity, favorites.linearLayoutZip);
    }
}
