/*
 * Drives the code tab through its on-screen number keyboard. tap turns a key string into button
 * clicks and then settles, and fields joins the seven one-digit fields with commas. The tests
 * cover prefix searches, the search that the seventh digit starts, focus moving forward on digits
 * and back on delete, the empty-code error, the key layout set by usePCKeyboard, offline errors
 * and footer paging.
 */
package luck.of.wise.zipsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CodeSearchTest {

    /** Taps the keys of the on-screen number keyboard: digits, D for delete, S for search. */
    private static void tap(CodeFragment_ code, String keys) {
        for (char key : keys.toCharArray()) {
            // Digit keys are found by resource name, so '7' resolves to the id named button7 in
            // the app package.
            int id = key == 'D' ? R.id.buttonDel : key == 'S' ? R.id.buttonSearch
                    : code.getResources().getIdentifier("button" + key, "id", "luck.of.wise.zipsearch");
            code.keyboard.findViewById(id).performClick();
        }
        AppRunner.settle();
    }

    private static String fields(CodeFragment_ code) {
        // Empty fields show as nothing between commas, so "1,2,3,,,," means three digits entered.
        return code.editTextCode0.getText() + "," + code.editTextCode1.getText() + "," + code.editTextCode2.getText()
                + "," + code.editTextCode3.getText() + "," + code.editTextCode4.getText() + ","
                + code.editTextCode5.getText() + "," + code.editTextCode6.getText();
    }

    @Test
    public void keyboardDigitsSearchByCodePrefix() {
        CodeFragment_ code = AppRunner.tab(AppRunner.launch(), 1);
        tap(code, "100S");

        assertEquals("検索結果「100」", code.textViewResult.getText().toString());
        assertEquals("5件", code.textViewCount.getText().toString());
        assertEquals("1000001", code.zipAdapter.getItem(0).getCode());
        assertEquals(View.GONE, code.linearLayoutNumberKeyboard.getVisibility());
    }

    @Test
    public void seventhDigitSearchesByItself() {
        CodeFragment_ code = AppRunner.tab(AppRunner.launch(), 1);
        // Six digits fill fields 0 to 5 and move focus to the last field without searching.
        tap(code, "060000");
        assertFalse(code.isSearched);
        assertSame(code.editTextCode6, code.editTextCurrent);

        // The seventh digit completes the code and searches at once, and the single hit opens its
        // panel directly.
        tap(code, "1");
        assertEquals("1件", code.textViewCount.getText().toString());
        assertEquals(View.VISIBLE, code.linearLayoutZip.getVisibility());
        assertEquals("0600001", AppRunner.text(code.zipView, R.id.textViewZipCode));
    }

    @Test
    public void fieldsStepForwardAndDeleteStepsBack() {
        CodeFragment_ code = AppRunner.tab(AppRunner.launch(), 1);
        tap(code, "123");
        assertEquals("1,2,3,,,,", fields(code));
        assertFalse(code.editTextCode4.isEnabled());

        // The first delete after the third digit only moves focus back to the third field, and the
        // second delete clears that field.
        tap(code, "D");
        assertEquals("1,2,3,,,,", fields(code));
        assertSame(code.editTextCode2, code.editTextCurrent);
        tap(code, "D");
        assertEquals("1,2,,,,,", fields(code));

        // Typing 9 into the first field clears the later fields. Three deletes then leave every
        // field empty with focus on the first.
        code.editTextCode0.requestFocus();
        tap(code, "9");
        assertEquals("9,,,,,,", fields(code));
        assertSame(code.editTextCode1, code.editTextCurrent);
        tap(code, "DDD");
        assertEquals(",,,,,,", fields(code));
        assertSame(code.editTextCode0, code.editTextCurrent);
    }

    @Test
    public void emptyCodeShowsItsError() {
        CodeFragment_ code = AppRunner.tab(AppRunner.launch(), 1);
        tap(code, "S");

        assertEquals("郵便番号を入力してください", code.editTextCode0.getError().toString());
        assertFalse(code.isSearched);
    }

    @Test
    public void keyboardLayoutFollowsUsePCKeyboard() {
        CodeFragment_ code = AppRunner.tab(AppRunner.launch(), 1);
        // The layout is read at launch, so the test relaunches after turning usePCKeyboard on, and
        // the first key changes from 1 to 7.
        assertEquals("1", firstKey(code));

        AppRunner.setPreference("usePCKeyboard", true);
        code = AppRunner.tab(AppRunner.launch(), 1);
        assertEquals("7", firstKey(code));
        tap(code, "7S");
        assertEquals("検索結果「7」", code.textViewResult.getText().toString());
    }

    private static String firstKey(CodeFragment_ code) {
        // The keyboard's first child is its top row, and that row's first child is its first key.
        ViewGroup firstRow = (ViewGroup) code.linearLayoutNumberKeyboard.getChildAt(0);
        return ((Button) firstRow.getChildAt(0)).getText().toString();
    }

    @Test
    public void offlineSearchSaysSo() {
        CodeFragment_ code = AppRunner.tab(AppRunner.launch(), 1);
        // Only the taps run offline, and the toast, the loading view and page are checked after
        // the proxy port is restored.
        AppRunner.offline(() -> tap(code, "060S"));

        assertEquals("通信エラーが発生しました。", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, code.linearLayoutLoading.getVisibility());
        assertEquals(-1, code.page);
    }

    @Test
    public void scrollingToTheFooterLoadsTheNextPage() {
        AppRunner.setPreference("withoutCorp", false);
        CodeFragment_ code = AppRunner.tab(AppRunner.launch(), 1);
        tap(code, "060S");
        assertEquals("12件", code.textViewCount.getText().toString());
        // There are twelve hits but ten rows; scrolling to the footer brings the last two and
        // hides the footer.
        assertEquals(10, code.zipAdapter.getCount());

        AppRunner.scrollToEnd(code.listViewZips);
        assertEquals(12, code.zipAdapter.getCount());
        assertEquals(-1, code.page);
        assertTrue(code.viewFooter.getVisibility() == View.GONE);
    }
}
