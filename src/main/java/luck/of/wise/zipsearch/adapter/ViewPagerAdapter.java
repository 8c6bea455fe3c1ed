/*
 * Supplies the pages of a swipe view. The page count is the length of the locations array,
 * positions 0 to 3 return four fragments built once in the constructor, and any later position
 * gets a new placeholder fragment whose "label" argument is that position's string.
 */
package luck.of.wise.zipsearch.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import luck.of.wise.zipsearch.AdvancedFragment_;
import luck.of.wise.zipsearch.CodeFragment_;
import luck.of.wise.zipsearch.FavoriteFragment_;
import luck.of.wise.zipsearch.SampleFragment_;
import luck.of.wise.zipsearch.WordFragment_;

public class ViewPagerAdapter extends FragmentPagerAdapter {
    private String[] locations;

    WordFragment_ mWordFragment;

    CodeFragment_ mCodeFragment;

    AdvancedFragment_ mAdvancedFragment;

    FavoriteFragment_ mFavoriteFragment;

    public ViewPagerAdapter(FragmentManager fm, String[] locations) {
        super(fm);
        this.locations = locations;

        // Built up front, so getItem() hands out the same instance for each of these positions.
        mWordFragment = new WordFragment_();
        mCodeFragment = new CodeFragment_();
        mAdvancedFragment = new AdvancedFragment_();
        mFavoriteFragment = new FavoriteFragment_();
    }

    @Override
    public int getCount() {
        return locations.length;
    }

    @Override
    public Fragment getItem(int position) {
        // If locations has fewer than four entries, the higher fixed fragments are never
        // requested.
        Fragment fragment = null;
        if (position == 0) {
            fragment = mWordFragment;
        } else if (position == 1) {
            fragment = mCodeFragment;
        } else if (position == 2) {
            fragment = mAdvancedFragment;
        } else if (position == 3) {
            fragment = mFavoriteFragment;
        } else {
            // A new fragment on each call; FragmentPagerAdapter calls getItem() only when its
            // manager holds no fragment for that position.
            fragment = new SampleFragment_();
            Bundle bundle = new Bundle();
            bundle.putString("label", locations[position]);
            fragment.setArguments(bundle);
        }
        return fragment;
    }
}
