package luck.of.wise.zipsearch;

public class Constants {


    /**
     * Extra keys that MainActivity reads from incoming search intents. ZipView puts the same keys
     * in the result it returns.
     */
    public final static String EXTRA_ZIP = "extra.ZIP";
    public final static String EXTRA_PREF = "extra.PREF";
    public final static String EXTRA_ADDRESS = "extra.ADDRESS";

    public final static String EXTRA_REPLACE_KEY = "replace_key";

    public final static String ACTION_INTERCEPT = "com.adamrocker.android.simeji.ACTION_INTERCEPT";
    /**
     * Both search actions are accepted and handled identically by MainActivity.
     */
    public final static String ACTION_SEARCH_ = "com.luckofwise.zipsearch.ACTION_SEARCH";
    public final static String ACTION_SEARCH = "luck.of.wise.zipsearch.ACTION_SEARCH";


}
