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

    private static void back(MainActivity_ activity) {
        activity.onBackPressed();
        AppRunner.settle();
    }

    @Test
    public void backClosesThePanelBeforeTheApp() {
        WordFragment_ word = AppRunner.searchWord("函館");
        MainActivity_ activity = (MainActivity_) word.getActivity();

        back(activity);
        assertEquals(View.GONE, word.linearLayoutZip.getVisibility());
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnTheCodeTabHidesTheKeyboardThenThePanel() {
        MainActivity_ activity = AppRunner.launch();
        CodeFragment_ code = AppRunner.tab(activity, 1);
        code.editTextCode0.performClick();
        assertEquals(View.VISIBLE, code.linearLayoutNumberKeyboard.getVisibility());
        back(activity);
        assertEquals(View.GONE, code.linearLayoutNumberKeyboard.getVisibility());
        assertFalse(activity.isFinishing());

        code.search("0400054");
        AppRunner.settle();
        assertEquals(View.VISIBLE, code.linearLayoutZip.getVisibility());
        back(activity);
        assertEquals(View.GONE, code.linearLayoutZip.getVisibility());
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnThePrefectureAndFavoriteTabsClosesTheirPanels() {
        MainActivity_ activity = AppRunner.launch();
        AdvancedFragment_ advanced = AppRunner.tab(activity, 2);
        advanced.spinnerPrefectures.setSelection(25);
        AppRunner.settle();
        advanced.editTextWord.setText("清水");
        advanced.imageButtonSearch.performClick();
        AppRunner.settle();
        advanced.zipView.findViewById(R.id.checkBoxFavorite).performClick();
        back(activity);
        assertEquals(View.GONE, advanced.linearLayoutZip.getVisibility());

        FavoriteFragment_ favorites = AppRunner.tab(activity, 3);
        assertEquals(View.VISIBLE, favorites.linearLayoutZip.getVisibility());
        back(activity);
        assertEquals(View.GONE, favorites.linearLayoutZip.getVisibility());
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
    }
}
