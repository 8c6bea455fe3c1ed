/*
 * Reads and writes the settings declared in MyPrefs through the application's default
 * SharedPreferences. Each getter returns a field object bound to a key string and its default
 * value. edit() returns an editor whose field methods return that editor again, so changes chain.
 * Each key string must be spelled the same in the getter and in the editor, or a value written
 * through one would never be read through the other.
 */
package luck.of.wise.zipsearch.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class MyPrefs_ extends SharedPreferencesHelper {
  private Context context_;

  public MyPrefs_(Context context) {
    // The default preferences file is shared with any other code that uses PreferenceManager's
    // default store.
    super(PreferenceManager.getDefaultSharedPreferences(context));
    context_ = context;
  }

  /**
   * Each call wraps the same SharedPreferences in a new editor, so edits begun in separate calls
   * are independent.
   */
  public MyPrefsEditor_ edit() {
    return new MyPrefsEditor_(getSharedPreferences());
  }

  public BooleanPrefField withoutCorp() {
    return booleanField("withoutCorp", true);
  }

  public BooleanPrefField usePCKeyboard() {
    return booleanField("usePCKeyboard", false);
  }

  public BooleanPrefField usePortrait() {
    return booleanField("usePortrait", true);
  }

  public IntPrefField lastSelectedX0401() {
    // Unlike the boolean fields, this one has no default in MyPrefs, so 0 is used.
    return intField("lastSelectedX0401", 0);
  }

  /**
   * The self-referencing type parameter lets every field setter return this editor, so several
   * settings can be changed in one chain.
   */
  public static final class MyPrefsEditor_ extends EditorHelper<MyPrefsEditor_> {
    MyPrefsEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }

    public BooleanPrefEditorField<MyPrefsEditor_> withoutCorp() {
      return booleanField("withoutCorp");
    }

    public BooleanPrefEditorField<MyPrefsEditor_> usePCKeyboard() {
      return booleanField("usePCKeyboard");
    }

    public BooleanPrefEditorField<MyPrefsEditor_> usePortrait() {
      return booleanField("usePortrait");
    }

    public IntPrefEditorField<MyPrefsEditor_> lastSelectedX0401() {
      return intField("lastSelectedX0401");
    }
  }
}
