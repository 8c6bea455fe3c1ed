package luck.of.wise.zipsearch;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import luck.of.wise.zipsearch.adapter.ViewPagerAdapter;
import luck.of.wise.zipsearch.data.DatabaseHelper;

import org.androidannotations.api.BackgroundExecutor;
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
    private static final List<Runnable> held = new ArrayList<>();

    static MainActivity_ launch(Intent intent) {
        try {
            if (postalApi == null) {
                postalApi = PostalApi.startAsProxy();
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
        held.clear();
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

    /** Launches the app as the home screen does, from the manifest's launcher intent. */
    static MainActivity_ launch() {
        return launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("luck.of.wise.zipsearch"));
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

    /**
     * Scrolls the list down to its footer, which loads the next page. As on a device, the list
     * reports the footer twice before the worker starts, and a page key reaches the list after the
     * worker's answer and before the UI thread takes it.
     */
    static void scrollToEnd(ListView listView) {
        holdBackground();
        listView.setSelection(listView.getCount() - 1);
        ShadowLooper.idleMainLooper();
        listView.requestLayout();
        ShadowLooper.idleMainLooper();
        runHeld();
        listView.onKeyDown(KeyEvent.KEYCODE_PAGE_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_UP));
        settle();
    }

    /** Keeps the background work started from now on waiting until runHeld(). */
    static void holdBackground() {
        BackgroundExecutor.setExecutor(held::add);
    }

    /**
     * Runs the held work on the worker threads, the latest first as when an earlier request answers
     * last, and waits for it; the UI thread takes nothing yet.
     */
    static void runHeld() {
        BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
        for (int i = held.size() - 1; i >= 0; i--) {
            FutureTask<Void> task = new FutureTask<>(held.get(i), null);
            BackgroundExecutor.DEFAULT_EXECUTOR.execute(task);
            try {
                task.get(10, TimeUnit.SECONDS);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        held.clear();
    }

    /** Runs the steps with the postal API out of reach, as when the device is offline. */
    static void offline(Runnable steps) {
        String port = System.getProperty("http.proxyPort");
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        try {
            steps.run();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    /** Types the words on the keyword tab and taps search. */
    static WordFragment_ searchWord(String words) {
        WordFragment_ word = tab(launch(), 0);
        word.editTextWord.setText(words);
        word.imageButtonSearch.performClick();
        settle();
        return word;
    }

    /** Runs the main looper until no background work is left and the UI has taken its results. */
    static void settle() {
        ThreadPoolExecutor background = (ThreadPoolExecutor) BackgroundExecutor.DEFAULT_EXECUTOR;
        for (int quiet = 0, i = 0; quiet < 5 && i < 2000; i++) {
            ShadowLooper.idleMainLooper();
            boolean idle = background.getActiveCount() == 0 && background.getQueue().isEmpty();
            quiet = idle ? quiet + 1 : 0;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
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
