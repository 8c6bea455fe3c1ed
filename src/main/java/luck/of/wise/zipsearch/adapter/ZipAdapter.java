/*
 * Backs a list of Zip entries, each drawn as a ZipRowView. setData() replaces the entries and
 * add() extends them; neither notifies the list, so callers call notifyDataSetChanged()
 * afterwards. Row ids are positions.
 */
package luck.of.wise.zipsearch.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import luck.of.wise.zipsearch.data.Zip;
import luck.of.wise.zipsearch.view.ZipRowView;
import luck.of.wise.zipsearch.view.ZipRowView_;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class ZipAdapter extends BaseAdapter {
    @RootContext
    Context context;

    List<Zip> mZipList = new ArrayList<Zip>();

    /**
     * Appends to whatever list setData() installed, so that list must accept additions.
     */
    public void add(Zip zip) {
        mZipList.add(zip);
    }

    /**
     * Stores the caller's list itself, so later add() calls change that list.
     */
    public void setData(List<Zip> zipList) {
        mZipList = zipList;
    }

    @Override
    public int getCount() {
        return mZipList.size();
    }

    @Override
    public Zip getItem(int position) {
        return mZipList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ZipRowView zipRowView;
        // Recycled rows are rebound instead of rebuilt.
        if (convertView == null) {
            zipRowView = ZipRowView_.build(context);
        } else {
            zipRowView = (ZipRowView)convertView;
        }

        zipRowView.bind(getItem(position));

        return zipRowView;
    }
}
