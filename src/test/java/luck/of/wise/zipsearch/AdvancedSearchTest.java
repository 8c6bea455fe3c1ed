/*
 * Drives the prefecture tab, at tab position 2 of a freshly launched app. pick chooses a
 * prefecture and then a city by spinner position, and search types a word, taps search and waits
 * for the answer. The tests read the result title, count label, adapter and detail panel back.
 * They also check that the prefecture choice survives a relaunch, that the footer loads the rest,
 * and how offline lookups end.
 */
package luck.of.wise.zipsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdvancedSearchTest {

    /**
     * The settle after the prefecture choice lets the city spinner refill before
     * setSelection(city) runs; otherwise the city index would apply to the old list.
     */
    static AdvancedFragment_ pick(int prefecture, int city) {
        AdvancedFragment_ advanced = AppRunner.tab(AppRunner.launch(), 2);
        advanced.spinnerPrefectures.setSelection(prefecture);
        AppRunner.settle();
        advanced.spinnerCities.setSelection(city);
        AppRunner.settle();
        return advanced;
    }

    /**
     * An empty word searches by the chosen prefecture and city alone.
     */
    static void search(AdvancedFragment_ advanced, String word) {
        advanced.editTextWord.setText(word);
        advanced.imageButtonSearch.performClick();
        AppRunner.settle();
    }

    /**
     * Every entry is collected as text in position order, so a whole list can be compared at once.
     */
    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i).toString());
        }
        return items;
    }

    @Test
    public void prefectureAndCityListTheirPlaces() {
        // City 1 is the first place after the 指定なし entry, so the search covers 北海道札幌市中央区 and finds
        // ten hits.
        AdvancedFragment_ advanced = pick(0, 1);
        search(advanced, "");

        assertEquals("検索結果「北海道札幌市中央区」", advanced.textViewResult.getText().toString());
        assertEquals("10件", advanced.textViewCount.getText().toString());
        assertEquals("0600001", advanced.zipAdapter.getItem(0).getCode());
    }

    @Test
    public void cityListComesFromThePrefectureWithNoChoiceFirst() {
        // Position 25 is 京都府, and its city list starts with 指定なし, so real cities start at position
        // 1.
        AdvancedFragment_ advanced = pick(25, 0);

        assertEquals(Arrays.asList("指定なし", "京都市北区", "京都市左京区", "京都市東山区", "京都市下京区", "宇治市"),
                items(advanced.spinnerCities));
    }

    @Test
    public void cityAndWordNarrowTheSearch() {
        AdvancedFragment_ advanced = pick(25, 5);
        search(advanced, "");
        assertEquals("検索結果「京都府宇治市」", advanced.textViewResult.getText().toString());
        assertEquals("6110021", AppRunner.text(advanced.zipView, R.id.textViewZipCode));

        // Going back to city 0 widens the search to the whole prefecture, so the title joins the
        // prefecture and the word with > instead of naming a city.
        advanced.spinnerCities.setSelection(0);
        AppRunner.settle();
        search(advanced, "寺");
        assertEquals("検索結果「京都府>寺」", advanced.textViewResult.getText().toString());
        assertEquals("2件", advanced.textViewCount.getText().toString());
    }

    @Test
    public void prefectureChoiceIsRemembered() {
        // The position is saved under lastSelectedX0401 as soon as the spinner settles, before any
        // search.
        pick(13, 0);
        assertEquals(13, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getInt("lastSelectedX0401", 0));

        AdvancedFragment_ advanced = AppRunner.tab(AppRunner.launch(), 2);
        assertEquals("神奈川県", advanced.spinnerPrefectures.getSelectedItem());
        assertEquals("横浜市西区", advanced.spinnerCities.getItemAtPosition(1));
    }

    @Test
    public void scrollingToTheFooterLoadsTheNextPage() {
        // With withoutCorp off, all of 北海道 gives 13 hits, and the footer has more to load.
        AppRunner.setPreference("withoutCorp", false);
        AdvancedFragment_ advanced = pick(0, 0);
        search(advanced, "");
        assertEquals("13件", advanced.textViewCount.getText().toString());

        AppRunner.scrollToEnd(advanced.listViewZips);
        assertEquals(13, advanced.zipAdapter.getCount());
        assertEquals(-1, advanced.page);
    }

    @Test
    public void offlinePrefectureOffersNoCitiesAndSearchSaysSo() {
        AdvancedFragment_ advanced = pick(0, 0);
        // Only the prefecture change and the search run offline. The city list stays at its single
        // entry, the search shows the network error toast, and the button is enabled again.
        AppRunner.offline(() -> {
            advanced.spinnerPrefectures.setSelection(25);
            AppRunner.settle();
            search(advanced, "");
        });

        assertEquals(Arrays.asList("指定なし"), items(advanced.spinnerCities));
        assertEquals("通信エラーが発生しました。", ShadowToast.getTextOfLatestToast());
        assertTrue(advanced.imageButtonSearch.isEnabled());
    }

    @Test
    public void speechResultSearchesInThePrefecture() {
        AdvancedFragment_ advanced = pick(13, 0);
        // The recognizer request started by the speak button is answered with one word, 鎌倉, which
        // is searched inside 神奈川県.
        advanced.imageButtonSpeak.performClick();
        Intent request = shadowOf(advanced.getActivity()).getNextStartedActivityForResult().intent;
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("鎌倉")));
        shadowOf(advanced.getActivity()).receiveResult(request, Activity.RESULT_OK, result);
        AppRunner.settle();

        assertEquals("検索結果「神奈川県>鎌倉」", advanced.textViewResult.getText().toString());
        assertEquals("1件", advanced.textViewCount.getText().toString());
    }
}
