package luck.of.wise.zipsearch;

import static org.junit.Assert.fail;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import postalapi.PostalApi;

/**
 * Starts the postal API stand-in once, launches MainActivity_ as Android does and waits for the
 * background work that the screens start.
 */
public class AppRunner {
    private static PostalApi postalApi;

    static MainActivity_ launch(Intent intent) {
        try {
            if (postalApi == null) {
                postalApi = PostalApi.startAsProxy();
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class, intent).setup().get();
        settle();
        return activity;
    }

    static MainActivity_ launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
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
