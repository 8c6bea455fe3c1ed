/*
 * Walks from the main menu to SettingsActivity and back. The settings item finishes MainActivity_
 * and starts the settings screen, where the test checks the default check boxes and the footer's
 * ACTION_VIEW link. A back press from settings starts MainActivity_ again, and that relaunch
 * follows the changed orientation preference.
 */
package luck.of.wise.zipsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void menuOpensSettingsAndBackStartsTheAppWithTheChangedPreferences() {
        MainActivity_ activity = AppRunner.launch();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertTrue(activity.isFinishing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        // The captured intent is built into a real SettingsActivity so that its preferences and
        // footer can be read.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        AppRunner.settle();
        assertTrue(((CheckBoxPreference) settings.findPreference("withoutCorp")).isChecked());
        assertFalse(((CheckBoxPreference) settings.findPreference("usePCKeyboard")).isChecked());
        CheckBoxPreference usePortrait = (CheckBoxPreference) settings.findPreference("usePortrait");
        assertTrue(usePortrait.isChecked());
        View footer = settings.findViewById(R.id.textViewAppInfo);
        assertEquals("郵便番号検索 ver. 4.2", AppRunner.text(footer, R.id.textViewAppInfo));

        ((View) footer.getParent()).performClick();
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getData().toString().startsWith("https://play.google.com/store/apps/"));

        ListView list = settings.getListView();
        // Position 2 of the list is the usePortrait box, and clicking it clears the box. With it
        // off, the relaunched activity asks for landscape.
        list.performItemClick(null, 2, 2);
        assertFalse(usePortrait.isChecked());
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        // Back from settings finishes it and starts MainActivity_ with a new intent, which
        // AppRunner.launch then uses.
        Intent again = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), again.getComponent().getClassName());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, AppRunner.launch(again).getRequestedOrientation());
    }
}
