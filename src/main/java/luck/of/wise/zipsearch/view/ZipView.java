/*
 * Shows one postal entry and offers actions on it. setZip fills the underlined code, address and
 * reading, reads the favorite state from the database and shows either the copy or the select
 * button. calledAsMain checks the hosting activity's intent action to decide what a tap does.
 * After a normal launch, taps copy text to the clipboard. After an intercept or search launch,
 * taps return the text with setResult and close the activity. Long taps and the share button
 * always use ACTION_SEND. setZip must run before any click handler, because each handler reads
 * mZip.
 */
package luck.of.wise.zipsearch.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import luck.of.wise.zipsearch.Constants;
import luck.of.wise.zipsearch.R;
import luck.of.wise.zipsearch.data.DatabaseHelper;
import luck.of.wise.zipsearch.data.Favorite;
import luck.of.wise.zipsearch.data.Zip;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.LongClick;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_zip)
public class ZipView extends RelativeLayout {

    @ViewById
    TextView textViewZipCode;
    @ViewById
    TextView textViewZipAddress;
    @ViewById
    TextView textViewZipYomi;
    @ViewById
    CheckBox checkBoxFavorite;
    @ViewById
    Button buttonSelect;
    @ViewById
    Button buttonCopy;
    /**
     * Favorite checks and updates both match rows on code together with address.
     */
    @OrmLiteDao(helper = DatabaseHelper.class, model = Favorite.class)
    Dao<Favorite, Long> mFavoriteDao;

    /**
     * The entry last passed to setZip; it is null until then.
     */
    Zip mZip;

    public ZipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setZip(Zip zip) {
        mZip = zip;

        // One UnderlineSpan is used for all three texts. getSpanFlags returns 0 for a span not
        // attached to t, so each span gets the default flags.
        UnderlineSpan us = new UnderlineSpan();
        Spannable t = Spannable.Factory.getInstance().newSpannable(zip.getCode());
        t.setSpan(us, 0, zip.getCode().length(), t.getSpanFlags(us));
        textViewZipCode.setText(t, TextView.BufferType.SPANNABLE);

        t = Spannable.Factory.getInstance().newSpannable(zip.getAddress());
        t.setSpan(us, 0, zip.getAddress().length(), t.getSpanFlags(us));
        textViewZipAddress.setText(t, TextView.BufferType.SPANNABLE);

        t = Spannable.Factory.getInstance().newSpannable(zip.getYomi());
        t.setSpan(us, 0, zip.getYomi().length(), t.getSpanFlags(us));
        textViewZipYomi.setText(t, TextView.BufferType.SPANNABLE);

        // Any stored row with the same code and address shows the box checked. A query error shows
        // it unchecked and does not stop the view.
        QueryBuilder<Favorite, Long> builder = mFavoriteDao.queryBuilder();
        try {
            builder.where().eq("code", zip.getCode()).and().eq("address", zip.getAddress());
            checkBoxFavorite.setChecked(!builder.query().isEmpty());
        } catch (SQLException e) {
            checkBoxFavorite.setChecked(false);
        }

        // Copy shows after a normal launch; select shows when the activity was started to return a
        // result.
        if (calledAsMain()) {
            buttonSelect.setVisibility(View.GONE);
            buttonCopy.setVisibility(View.VISIBLE);
        } else {
            buttonSelect.setVisibility(View.VISIBLE);
            buttonCopy.setVisibility(View.GONE);
        }
    }

    @Click
    void checkBoxFavorite() {
        // The click fires after the box has toggled, so isChecked is the new state. Every matching
        // row is deleted first, and one row is inserted only if the box is now checked. Repeated
        // taps therefore never pile up duplicates, and unchecking removes all copies.
        try {
            DeleteBuilder<Favorite, Long> deleteBuilder = mFavoriteDao.deleteBuilder();
            deleteBuilder.where().eq("code", mZip.getCode()).and().eq("address", mZip.getAddress());
            deleteBuilder.delete();
            if (checkBoxFavorite.isChecked())
                mFavoriteDao.create(new Favorite(mZip));
        } catch (SQLException e) {
            // The toast reports the failure; the checkbox keeps whatever state the tap left.
            Toast.makeText(getContext(), "お気に入りの更新に失敗しました。", Toast.LENGTH_SHORT).show();
        }
    }

    @Click
    void textViewZipCode() {
        // In result mode only the tapped text becomes the replacement value; result still sends
        // the entry's code and split address with it.
        if (calledAsMain())
            copy(textViewZipCode.getText().toString());
        else
            result(textViewZipCode.getText().toString());
    }

    @LongClick(R.id.textViewZipCode)
    void textViewZipCodeLongClick() {
        // A long press shares the text in both modes.
        share(textViewZipCode.getText().toString());
    }

    @Click
    void textViewZipAddress() {
        if (calledAsMain())
            copy(textViewZipAddress.getText().toString());
        else
            result(textViewZipAddress.getText().toString());
    }

    @LongClick(R.id.textViewZipAddress)
    void textViewZipAddressLongClick() {
        share(textViewZipAddress.getText().toString());
    }

    @Click
    void textViewZipYomi() {
        if (calledAsMain())
            copy(textViewZipYomi.getText().toString());
        else
            result(textViewZipYomi.getText().toString());
    }

    @LongClick(R.id.textViewZipYomi)
    void textViewZipYomiLongClick() {
        share(textViewZipYomi.getText().toString());
    }

    @Click
    void buttonShare() {
        // The three buttons act on the whole entry as Zip.toString gives it: code, address and
        // reading on three lines.
        share(mZip.toString());
    }

    @Click
    void buttonSelect() {
        result(mZip.toString());
    }

    @Click
    void buttonCopy() {
        copy(mZip.toString());
    }

    @Click
    void buttonMap() {
        // Coordinates 0,0 with a q parameter make the map app search by the address text, which is
        // percent-encoded so that spaces and reserved characters stay in q.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(mZip.getAddress())));
        getContext().startActivity(intent);
    }

    @SuppressLint("NewApi")
    private void copy(String text) {
        // Before Honeycomb the older text clipboard is used. The ClipData branch runs only from
        // Honeycomb on, which is why NewApi is suppressed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager cm = (android.text.ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(text);
        } else {
            android.content.ClipboardManager cm = (android.content.ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData.Item item = new ClipData.Item(text);
            String[] mimeType = {"text/plain"};
            // The clip is labelled text_data with a text/plain MIME type, so apps that paste it
            // treat it as plain text.
            ClipData cd = new ClipData(new ClipDescription("text_data", mimeType), item);
            cm.setPrimaryClip(cd);
        }

        // The confirmation toast shows after either clipboard path.
        Toast.makeText(getContext(), "コピーしました。", Toast.LENGTH_SHORT).show();
    }

    private void result(String text) {
        Intent data = new Intent();
        // The context must be the Activity that was started for a result. For address 東京都千代田区, the
        // prefecture extra gets 東京都 and the address extra gets 千代田区.
        data.putExtra(Constants.EXTRA_REPLACE_KEY, text);
        data.putExtra(Constants.EXTRA_ZIP, mZip.getCode());
        String[] splitAddress = splitAddress(mZip.getAddress());
        data.putExtra(Constants.EXTRA_PREF, splitAddress[0]);
        data.putExtra(Constants.EXTRA_ADDRESS, splitAddress[1]);
        ((Activity) getContext()).setResult(Activity.RESULT_OK, data);
        ((Activity) getContext()).finish();
    }

    private void share(String text) {
        // The intent is started directly, with no chooser.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        getContext().startActivity(intent);
    }

    // Splits an address into its prefecture and the rest.
    public String[] splitAddress(String fullAddress) {
        // The lazy {2,3}? takes the shortest two- or three-character prefix followed by 都, 道, 府 or
        // 県. So 北海道札幌市 gives 北海道, and 神奈川県横浜市 skips 神奈 to give 神奈川県. The ^ anchors the match to
        // the start.
        Pattern pattern = Pattern.compile("^.{2,3}?[都道府県]");
        Matcher matcher = pattern.matcher(fullAddress);
        // If find() returns false, group() throws IllegalStateException, so the address must begin
        // with a prefecture.
        matcher.find();
        // replaceFirst resets the matcher and removes that same leading match, leaving the rest of
        // the address.
        String[] result = {matcher.group(), matcher.replaceFirst("")};
        return result;
    }

    // True unless the activity was started by one of the external search/intercept actions.
    private boolean calledAsMain() {
        // The launch intent of the hosting Activity decides the mode; a null action counts as main
        // mode.
        String action = ((Activity) getContext()).getIntent().getAction();
        return !((action != null &&
                (Constants.ACTION_INTERCEPT.equals(action) ||
                        Constants.ACTION_SEARCH.equals(action) ||
                        Constants.ACTION_SEARCH_.equals(action))));
    }
}
