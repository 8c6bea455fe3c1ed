/*
 * Shows one Zip as a list row, with separate text views for its code, address and reading.
 * AndroidAnnotations inflates row_zip and injects the three views. bind therefore works only once
 * inflation is done; before that the fields are still null.
 */
package luck.of.wise.zipsearch.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import luck.of.wise.zipsearch.R;
import luck.of.wise.zipsearch.data.Zip;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.row_zip)
public class ZipRowView extends LinearLayout {
    @ViewById
    TextView textViewCode;
    @ViewById
    TextView textViewAddress;
    @ViewById
    TextView textViewYomi;

    public ZipRowView(final Context context) {
        super(context);
    }

    /**
     * All three texts are overwritten, so a reused row shows only the latest Zip.
     */
    public void bind(final Zip zip) {
        this.textViewCode.setText(zip.getCode());
        this.textViewAddress.setText(zip.getAddress());
        this.textViewYomi.setText(zip.getYomi());
    }
}
