package luck.of.wise.zipsearch;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

import luck.of.wise.zipsearch.adapter.ViewPagerAdapter;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app under Robolectric with the postal API stand-in, launched from the
 * manifest's launcher intent, and prints what the screen shows. With -Daction=... (and
 * -Dextra.ZIP=..., -Dextra.PREF=..., -Dextra.ADDRESS=..., -Dreplace_key=...) it is started as
 * another app would start it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        MainActivity_ activity;
        if (System.getProperty("action") == null) {
            activity = AppRunner.launch();
        } else {
            Intent intent = new Intent(System.getProperty("action"));
            for (String key : new String[] {Constants.EXTRA_ZIP, Constants.EXTRA_PREF, Constants.EXTRA_ADDRESS, Constants.EXTRA_REPLACE_KEY}) {
                if (System.getProperty(key) != null) {
                    intent.putExtra(key, System.getProperty(key));
                }
            }
            activity = AppRunner.launch(intent);
        }
        ActionBar actionBar = activity.getSupportActionBar();
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < actionBar.getTabCount(); i++) {
            tabs.add((actionBar.getSelectedNavigationIndex() == i ? "*" : "") + actionBar.getTabAt(i).getText());
        }
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        System.out.println(actionBar.getTitle() + "  tabs: " + tabs);
        System.out.println("page: " + AppRunner.texts(((ViewPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView()));
        System.out.println("ad row: " + AppRunner.texts(activity.findViewById(R.id.linearLayoutAd)));
    }
}
