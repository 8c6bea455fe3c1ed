package luck.of.wise.zipsearch;

import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import luck.of.wise.zipsearch.adapter.ViewPagerAdapter;
import luck.of.wise.zipsearch.data.DatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import postalapi.PostalApi;

/**
 * Starts the postal API stand-in once, launches MainActivity_ as Android does and waits for the
 * background work that the screens start.
 */
public class AppRunner {
    private static PostalApi postalApi;
    private static Application application;

    static MainActivity_ launch(Intent intent) {
        try {
            if (postalApi == null) {
                postalApi = PostalApi.startAsProxy();
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        if (application != RuntimeEnvironment.getApplication()) {
            // A new test has a new database; ORMLite's helper would still hold the last one's.
            if (application != null) {
                OpenHelperManager.getHelper(application, DatabaseHelper.class).close();
            }
            OpenHelperManager.setHelper(null);
            application = RuntimeEnvironment.getApplication();
        }
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class, intent).setup().get();
        settle();
        return activity;
    }

    static MainActivity_ launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Taps the tab and returns its page. */
    @SuppressWarnings("unchecked")
    static <T> T tab(MainActivity_ activity, int position) {
        activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(position));
        settle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        return (T) ((ViewPagerAdapter) pager.getAdapter()).getItem(position);
    }

    static void setPreference(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(key, value).commit();
    }

    /** Scrolls the list down to its footer, which loads the next page. */
    static void scrollToEnd(ListView listView) {
        listView.setSelection(listView.getCount() - 1);
        settle();
    }

    /** Runs the main looper until the background threads have posted their results. */
    static void settle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            sleep(30);
        }
        ShadowLooper.idleMainLooper();
    }

    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                settle();
                return;
            }
            sleep(20);
        }
        fail("timed out");
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
