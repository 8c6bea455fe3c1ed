package luck.of.wise.zipsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.preference.CheckBoxPreference;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void menuOpensSettingsAndBackStartsTheAppAgain() {
        MainActivity_ activity = AppRunner.launch();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertTrue(activity.isFinishing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        AppRunner.settle();
        CheckBoxPreference withoutCorp = (CheckBoxPreference) settings.findPreference("withoutCorp");
        assertTrue(withoutCorp.isChecked());
        assertEquals(false, ((CheckBoxPreference) settings.findPreference("usePCKeyboard")).isChecked());
        assertTrue(((CheckBoxPreference) settings.findPreference("usePortrait")).isChecked());
        View footer = settings.findViewById(R.id.textViewAppInfo);
        assertEquals("郵便番号検索 ver. 4.2", AppRunner.text(footer, R.id.textViewAppInfo));

        ((View) footer.getParent()).performClick();
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getData().toString().startsWith("https://play.google.com/store/apps/"));

        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        assertEquals(MainActivity_.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changedPreferencesTakeEffectOnTheNextStart() {
        AppRunner.setPreference("usePortrait", false);
        AppRunner.setPreference("usePCKeyboard", true);
        MainActivity_ activity = AppRunner.launch();

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        CodeFragment_ code = AppRunner.tab(activity, 1);
        code.keyboard.findViewById(R.id.button7).performClick();
        assertEquals(code.editTextCode1, code.editTextCurrent);
    }
}
