/*
 * Exercises the detail panel shown after a keyword search: its texts, copying by tap and by
 * button, sharing, the map intent and the favorite check box. clipboard reads the text of the
 * first item in the primary clip. The shadow activity hands back the started intents in order, one
 * per getNextStartedActivity call.
 */
package luck.of.wise.zipsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailPanelTest {

    private static String clipboard(View view) {
        ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // A primary clip must already exist, so this is called only after a copy.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void panelShowsThePlaceAndTapCopiesIt() {
        View panel = AppRunner.searchWord("函館").zipView;
        TextView address = (TextView) panel.findViewById(R.id.textViewZipAddress);
        assertEquals("北海道函館市元町", address.getText().toString());
        assertEquals("ホッカイドウハコダテシモトマチ", AppRunner.text(panel, R.id.textViewZipYomi));
        // The spans over characters 0 to 8 cover the whole address 北海道函館市元町, and exactly one
        // underline is expected there.
        assertEquals(1, ((Spanned) address.getText()).getSpans(0, 8, UnderlineSpan.class).length);
        assertEquals(View.GONE, panel.findViewById(R.id.buttonSelect).getVisibility());

        address.performClick();
        assertEquals("北海道函館市元町", clipboard(panel));
        assertEquals("コピーしました。", ShadowToast.getTextOfLatestToast());

        panel.findViewById(R.id.buttonCopy).performClick();
        // The copy button puts the code, the address and the reading on three lines, where tapping
        // the address copied the address alone.
        assertEquals("0400054\n北海道函館市元町\nホッカイドウハコダテシモトマチ", clipboard(panel));
    }

    @Test
    public void longPressAndShareSendTextAndMapShowsTheAddress() {
        WordFragment_ fragment = AppRunner.searchWord("宇治");
        View panel = fragment.zipView;
        // A long press on the code shares just the code through ACTION_SEND.
        panel.findViewById(R.id.textViewZipCode).performLongClick();
        Intent shared = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("6110021", shared.getStringExtra(Intent.EXTRA_TEXT));

        panel.findViewById(R.id.buttonShare).performClick();
        assertEquals("6110021\n京都府宇治市宇治蓮華\nキョウトフウジシウジレンゲ",
                shadowOf(fragment.getActivity()).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        // The map button starts a geo URI whose query is the full address, percent-encoded.
        panel.findViewById(R.id.buttonMap).performClick();
        assertEquals("geo:0,0?q=%E4%BA%AC%E9%83%BD%E5%BA%9C%E5%AE%87%E6%B2%BB%E5%B8%82%E5%AE%87%E6%B2%BB%E8%93%AE%E8%8F%AF",
                shadowOf(fragment.getActivity()).getNextStartedActivity().getData().toString());
    }

    @Test
    public void favoriteBoxStoresAndRemovesThePlace() {
        CheckBox favorite = (CheckBox) AppRunner.searchWord("函館").zipView.findViewById(R.id.checkBoxFavorite);
        assertFalse(favorite.isChecked());
        // The next search relaunches the app and the box comes back checked, so the saved state
        // survives the relaunch.
        favorite.performClick();

        favorite = (CheckBox) AppRunner.searchWord("函館").zipView.findViewById(R.id.checkBoxFavorite);
        assertTrue(favorite.isChecked());
        FavoriteFragment_ favorites = AppRunner.tab((MainActivity_) favorite.getContext(), 3);
        assertEquals(1, favorites.favoriteAdapter.getCount());

        // Clicking the box again removes the place, and the following search shows it unchecked.
        favorite.performClick();
        assertFalse(((CheckBox) AppRunner.searchWord("函館").zipView.findViewById(R.id.checkBoxFavorite)).isChecked());
    }
}
