/*
 * Declares the app's stored settings for AndroidAnnotations. MyPrefs_ serves them under the same
 * key names and defaults.
 */
package luck.of.wise.zipsearch.data;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(SharedPref.Scope.APPLICATION_DEFAULT)
public interface MyPrefs {
    @DefaultBoolean(true)
    public boolean withoutCorp();

    @DefaultBoolean(false)
    public boolean usePCKeyboard();

    @DefaultBoolean(true)
    boolean usePortrait();

    /**
     * No default is declared, so reads give 0 until a value is stored.
     */
    public int lastSelectedX0401();
}
