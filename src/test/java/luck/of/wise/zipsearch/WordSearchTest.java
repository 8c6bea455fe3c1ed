/*
 * Drives the word-search fragment, tab 0 of the launched activity, through its search paths. Each
 * test then reads the fragment's views and fields: result label, hit count, adapter items, input
 * error, detail panel, paging, toasts and speech input. Every step that starts a search is
 * followed by AppRunner.settle() before asserting, so results are read only after they arrive. The
 * expected counts and codes depend on the places the search server holds, so editing that data
 * changes these numbers.
 */
package luck.of.wise.zipsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WordSearchTest {

    @Test
    public void wordsListTheMatchingPlaces() {
        WordFragment_ word = AppRunner.searchWord("札幌 南");

        assertEquals("検索結果「札幌 南」", word.textViewResult.getText().toString());
        assertEquals("4件", word.textViewCount.getText().toString());
        // The first adapter item is checked by code, so the list keeps the server's order of hits.
        assertEquals("0600061", word.zipAdapter.getItem(0).getCode());
        assertEquals(View.VISIBLE, word.linearLayoutResult.getVisibility());
    }

    @Test
    public void keyboardSearchActionSearchesAndYomiMatches() {
        WordFragment_ word = AppRunner.tab(AppRunner.launch(), 0);
        // Only the keyboard's search action starts this search, not the button. キョウトフ is a
        // reading, and the server matches each term against the reading as well as the address,
        // which gives five hits.
        word.editTextWord.setText("キョウトフ");
        word.editTextWord.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRunner.settle();

        assertEquals("5件", word.textViewCount.getText().toString());
    }

    @Test
    public void emptyInputShowsItsErrorAndNoMatchSaysSo() {
        // A full-width space plus an ASCII space counts as empty input. The field shows its error
        // and isSearched stays false.
        WordFragment_ word = AppRunner.searchWord("　 ");
        assertEquals("キーワードを入力してください", word.editTextWord.getError().toString());
        assertFalse(word.isSearched);

        // A real search after that clears the earlier error. With zero hits, the label switches to
        // 該当データなし and the count reads 0件.
        word.editTextWord.setText("存在しない町");
        word.imageButtonSearch.performClick();
        AppRunner.settle();
        assertNull(word.editTextWord.getError());
        assertEquals("該当データなし", word.textViewLabel.getText().toString());
        assertEquals("0件", word.textViewCount.getText().toString());
    }

    @Test
    public void oneHitOpensTheDetailPanel() {
        WordFragment_ word = AppRunner.searchWord("函館");

        // One hit opens the detail panel with that place instead of a list, and page ends at -1,
        // the value the paging test also reads once no page is left.
        assertEquals(View.VISIBLE, word.linearLayoutZip.getVisibility());
        assertEquals("0400054", AppRunner.text(word.zipView, R.id.textViewZipCode));
        assertEquals(-1, word.page);
    }

    @Test
    public void scrollingToTheFooterLoadsPagesUntilTheLast() {
        // With withoutCorp off, business entries count too, so ホッカイドウ gives 13 hits. With ten per
        // page the first page fills 10 rows, and scrolling to the end loads the last 3. After that
        // page is -1 and the footer is hidden.
        AppRunner.setPreference("withoutCorp", false);
        WordFragment_ word = AppRunner.searchWord("ホッカイドウ");
        assertEquals("13件", word.textViewCount.getText().toString());
        assertEquals(10, word.zipAdapter.getCount());

        AppRunner.scrollToEnd(word.listViewZips);
        assertEquals(13, word.zipAdapter.getCount());
        assertEquals(-1, word.page);
        assertEquals(View.GONE, word.viewFooter.getVisibility());

        // An empty search leaves the shown list's paging as it was.
        word.editTextWord.setText("");
        word.imageButtonSearch.performClick();
        AppRunner.scrollToEnd(word.listViewZips);
        assertEquals(13, word.zipAdapter.getCount());
    }

    @Test
    public void aNewSearchDropsThePageAskedForBeforeIt() {
        AppRunner.setPreference("withoutCorp", false);
        WordFragment_ word = AppRunner.searchWord("ホッカイドウ");
        // The next-page request started by selecting the last row is held until after the new
        // search is clicked. Running it late checks that its result is dropped, leaving only the
        // four 札幌 南 hits.
        AppRunner.holdBackground();
        word.listViewZips.setSelection(word.listViewZips.getCount() - 1);
        // Idling the main looper lets the selection's scroll handling run, so the next-page
        // request exists before the new search starts.
        ShadowLooper.idleMainLooper();
        word.editTextWord.setText("札幌 南");
        word.imageButtonSearch.performClick();
        AppRunner.runHeld();
        AppRunner.settle();

        assertEquals("検索結果「札幌 南」", word.textViewResult.getText().toString());
        assertEquals(4, word.zipAdapter.getCount());
    }

    @Test
    public void offlineSearchSaysSoAndKeepsTheLastResults() {
        WordFragment_ word = AppRunner.searchWord("札幌 南");
        AppRunner.offline(() -> {
            word.editTextWord.setText("函館");
            word.imageButtonSearch.performClick();
            AppRunner.settle();
        });

        // The failed search must toast the network error, enable the button again and hide the
        // loading row, while the earlier 札幌 南 label and its 4 items stay.
        assertEquals("通信エラーが発生しました。", ShadowToast.getTextOfLatestToast());
        assertTrue(word.imageButtonSearch.isEnabled());
        assertEquals(View.GONE, word.linearLayoutLoading.getVisibility());
        assertEquals("検索結果「札幌 南」", word.textViewResult.getText().toString());
        assertEquals(4, word.zipAdapter.getCount());
    }

    @Test
    public void withoutCorpLeavesBusinessEntriesOut() {
        // withoutCorp is on unless set. 札幌 gives 10 hits without business entries and 12 with
        // them.
        assertEquals("10件", AppRunner.searchWord("札幌").textViewCount.getText().toString());

        AppRunner.setPreference("withoutCorp", false);
        assertEquals("12件", AppRunner.searchWord("札幌").textViewCount.getText().toString());
    }

    @Test
    public void speechResultFillsTheFieldAndSearches() {
        WordFragment_ word = AppRunner.tab(AppRunner.launch(), 0);
        word.imageButtonSpeak.performClick();
        // The speak button must start a RECOGNIZE_SPEECH activity for a result. The test answers
        // with two candidates; only the first, 宇治, goes into the field and is searched, and the
        // detail panel then shows 6110021.
        Intent request = shadowOf(word.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());

        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("宇治", "うじ")));
        shadowOf(word.getActivity()).receiveResult(request, Activity.RESULT_OK, result);
        AppRunner.settle();

        assertEquals("宇治", word.editTextWord.getText().toString());
        assertEquals("6110021", AppRunner.text(word.zipView, R.id.textViewZipCode));
    }

    @Test
    public void withoutRecognizerTheToastShowsAndTheButtonHides() {
        WordFragment_ word = AppRunner.tab(AppRunner.launch(), 0);
        // checkActivities(true) makes starting an intent that no activity resolves fail, as on a
        // device with no speech recognizer. The click must then toast, hide the speak button and
        // leave the search button shown.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        word.imageButtonSpeak.performClick();

        assertEquals("音声入力が利用できません。", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, word.imageButtonSpeak.getVisibility());
        assertTrue(word.imageButtonSearch.isShown());
    }
}
