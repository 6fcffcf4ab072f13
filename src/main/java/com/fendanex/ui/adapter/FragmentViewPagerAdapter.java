/*
 * Serves pages from a fragment list supplied by the caller and leaves the rest of the pager work
 * to BasePagerAdapter. destroyItem does nothing, so pages leaving the pager are not removed here.
 * getItemPosition reports every object as gone, which makes the pager re-create its pages on each
 * data change.
 */
package com.fendanex.ui.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class FragmentViewPagerAdapter extends BasePagerAdapter {

    private ArrayList<Fragment> fragments;
    private final FragmentManager fragmentManager;
    private FragmentTransaction currentTransaction = null;

    public FragmentViewPagerAdapter(
            FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragmentManager = fm;
        this.fragments = fragments;
    }

    @Override
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public String formatTitle(int position, String title) {
        // For example, position 2 with the title Home gives "position : 2 name : Home".
        return "position : " + position + " name : " + title;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {}

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }
}
