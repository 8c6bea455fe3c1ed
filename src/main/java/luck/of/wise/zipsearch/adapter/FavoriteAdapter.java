/*
 * Serves Favorite records to a list, drawing each as a ZipRowView bound to the Zip it holds.
 * setData() swaps in the caller's list without notifying observers, and row ids are just
 * positions.
 */
package luck.of.wise.zipsearch.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import luck.of.wise.zipsearch.data.Favorite;
import luck.of.wise.zipsearch.view.ZipRowView;
import luck.of.wise.zipsearch.view.ZipRowView_;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class FavoriteAdapter extends BaseAdapter {
    @RootContext
    Context context;

    /**
     * Starts empty, so getCount() is 0 before setData() is called.
     */
    List<Favorite> mFavoriteList = new ArrayList<Favorite>();

    public void setData(List<Favorite> favoriteList) {
        mFavoriteList = favoriteList;
    }

    @Override
    public int getCount() {
        return mFavoriteList.size();
    }

    @Override
    public Favorite getItem(int position) {
        return mFavoriteList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ZipRowView zipRowView;
        // A recycled row is reused and rebound; the cast assumes this list only recycles rows made
        // here.
        if (convertView == null) {
            zipRowView = ZipRowView_.build(context);
        } else {
            zipRowView = (ZipRowView)convertView;
        }

        zipRowView.bind(getItem(position).getZip());

        return zipRowView;
    }
}
