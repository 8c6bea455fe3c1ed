/*
 * Launches the main activity with the launcher intent and checks its first screen: the action bar
 * holds four tabs titled in order from the locations string array, with the first one selected;
 * the activity asks for portrait orientation; and the ad row's first child is an AdView.
 */
package luck.of.wise.zipsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.support.v7.app.ActionBar;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensTheFourTabsAndTheAdRow() {
        MainActivity_ activity = AppRunner.launch();

        ActionBar actionBar = activity.getSupportActionBar();
        String[] locations = activity.getResources().getStringArray(R.array.locations);
        assertEquals(4, actionBar.getTabCount());
        // Tabs are matched to R.array.locations by position, so reordering that array changes the
        // expected tab order.
        for (int i = 0; i < locations.length; i++) {
            assertEquals(locations[i], actionBar.getTabAt(i).getText());
        }
        assertEquals(0, actionBar.getSelectedNavigationIndex());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        LinearLayout adRow = (LinearLayout) activity.findViewById(R.id.linearLayoutAd);
        assertTrue(adRow.getChildAt(0) instanceof AdView);
    }
}
