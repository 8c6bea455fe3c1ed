/*
 * Preference screen built from the pref XML, with a footer showing the app label and version that
 * opens a developer listing via ACTION_VIEW when tapped. Back starts the main activity again,
 * since that activity finished itself when settings opened.
 */
package luck.of.wise.zipsearch;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.pref);


        PackageManager pm = getPackageManager();
        // Fallback label and version, kept when the package lookup throws NameNotFoundException.
        String appName = "郵便番号検索";
        String versionName = "4.2";
        try{
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            appName = (String)pm.getApplicationLabel(getApplicationInfo());
            versionName = packageInfo.versionName;
        }catch(PackageManager.NameNotFoundException e){
            //ignore
        }

        View v = LayoutInflater.from(this).inflate(R.layout.view_appinfo, null);
        TextView textViewAppinfo = (TextView)v.findViewById(R.id.textViewAppInfo);
        textViewAppinfo.setText(appName + " ver. " + versionName);
        getListView().addFooterView(v);
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example-Developer"));

            startActivity(intent);

            }
        });
    }

    @Override
    public void onBackPressed() {

        // MainActivity_ is started fresh and this screen finished, so the main screen reads the
        // updated preferences.
        Intent intent = new Intent(this, MainActivity_.class);
        startActivity(intent);

        finish();
    }

}
