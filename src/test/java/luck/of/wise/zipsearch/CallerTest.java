/*
 * Launches MainActivity_ with the search, prefecture-and-address and intercept intents from
 * Constants. The tests check that tapping the shown place finishes the activity with RESULT_OK and
 * the place in the result extras. panel confirms which tab the intent opened and returns that
 * tab's detail view. resultOf checks the result code and the finishing state before handing back
 * the intent.
 */
package luck.of.wise.zipsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CallerTest {

    /**
     * Tab 0 is read as the keyword page and any other tab as the code page, since these are the
     * two tabs the intents open.
     */
    private static View panel(MainActivity_ activity, int tab) {
        assertEquals(tab, activity.getSupportActionBar().getSelectedNavigationIndex());
        Object page = AppRunner.tab(activity, tab);
        return tab == 0 ? ((WordFragment_) page).zipView : ((CodeFragment_) page).zipView;
    }

    private static Intent resultOf(MainActivity_ activity) {
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(activity.isFinishing());
        return shadow.getResultIntent();
    }

    @Test
    public void searchActionWithACodeReturnsTheSelectedPlace() {
        // A zip extra opens the code tab with the place already found, and the copy button is
        // hidden while a result is expected.
        MainActivity_ activity = AppRunner.launch(new Intent(Constants.ACTION_SEARCH).putExtra(Constants.EXTRA_ZIP, "1000001"));
        View panel = panel(activity, 1);
        assertEquals(View.GONE, panel.findViewById(R.id.buttonCopy).getVisibility());

        panel.findViewById(R.id.buttonSelect).performClick();
        Intent result = resultOf(activity);
        // The replace-key extra holds the code, the address and the reading on three lines, while
        // the pref and address extras split the address after the prefecture.
        assertEquals("1000001\n東京都千代田区千代田\nトウキョウトチヨダクチヨダ", result.getStringExtra(Constants.EXTRA_REPLACE_KEY));
        assertEquals("1000001", result.getStringExtra(Constants.EXTRA_ZIP));
        assertEquals("東京都", result.getStringExtra(Constants.EXTRA_PREF));
        assertEquals("千代田区千代田", result.getStringExtra(Constants.EXTRA_ADDRESS));
    }

    @Test
    public void interceptWithWordsSearchesByWordAndATapReturnsTheField() {
        MainActivity_ activity = AppRunner.launch(new Intent(Constants.ACTION_INTERCEPT).putExtra(Constants.EXTRA_REPLACE_KEY, "山下町"));
        // Tapping the reading returns only that field as the replace-key text.
        panel(activity, 0).findViewById(R.id.textViewZipYomi).performClick();

        Intent result = resultOf(activity);
        assertEquals("カナガワケンヨコハマシナカクヤマシタチョウ", result.getStringExtra(Constants.EXTRA_REPLACE_KEY));
        assertEquals("神奈川県", result.getStringExtra(Constants.EXTRA_PREF));
        assertEquals("横浜市中区山下町", result.getStringExtra(Constants.EXTRA_ADDRESS));
    }

    @Test
    public void prefectureAndAddressSearchByWordAndSplitAfterThePrefecture() {
        MainActivity_ activity = AppRunner.launch(new Intent(Constants.ACTION_SEARCH_)
                .putExtra(Constants.EXTRA_PREF, "京都府").putExtra(Constants.EXTRA_ADDRESS, "金閣寺"));
        WordFragment_ word = AppRunner.tab(activity, 0);
        // The pref and address extras are joined with one space into the keyword field.
        assertEquals("京都府 金閣寺", word.editTextWord.getText().toString());
        word.zipView.findViewById(R.id.textViewZipAddress).performClick();
        assertEquals("京都府", resultOf(activity).getStringExtra(Constants.EXTRA_PREF));
        assertEquals("京都市北区金閣寺町", resultOf(activity).getStringExtra(Constants.EXTRA_ADDRESS));

        // A seven-digit replace-key text is taken as a code, so intercept opens the code tab
        // rather than the keyword tab.
        activity = AppRunner.launch(new Intent(Constants.ACTION_INTERCEPT).putExtra(Constants.EXTRA_REPLACE_KEY, "0400054"));
        panel(activity, 1).findViewById(R.id.buttonSelect).performClick();
        assertEquals("北海道", resultOf(activity).getStringExtra(Constants.EXTRA_PREF));
        assertEquals("函館市元町", resultOf(activity).getStringExtra(Constants.EXTRA_ADDRESS));
    }
}
