/*
 * Pager over a fragment list supplied by the caller that shows each page title unchanged, instead
 * of the base adapter's text that adds the position and name.
 */
package com.fendanex.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

public class FragmentMainPagerAdapter extends FragmentViewPagerAdapter {

    public FragmentMainPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm, fragments);
    }

    @Override
    public String formatTitle(int position, String title) {
        return title;
    }

}
