/*
 * Pages through a caller-set fragment list and queues each page into one transaction that is
 * committed when the pager finishes an update. instantiateItem opens that transaction on demand
 * and adds or reattaches the page. finishUpdate commits the transaction and clears it, and
 * setPrimaryItem records the current fragment so later instantiations leave it visible.
 */
package app.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

/**
 * Main pager over the caller's fragment list. Each page is added under its class name as tag, so a
 * recreated activity finds its fragments again with findFragmentByTag(Class.getName()).
 */
public final class TabPagerAdapter extends FragmentPagerAdapter {
    /**
     * Must be assigned before the pager first asks for its count; positions index straight into
     * it.
     */
    public ArrayList fragments;
    public final FragmentManager fragmentManager;
    public FragmentTransaction currentTransaction = null;
    public Fragment currentFragment = null;

    @Override
    public final void finishUpdate(ViewGroup container) {
        FragmentTransaction transaction = this.currentTransaction;
        if (transaction != null) {
            // Committing now makes the queued fragments exist before super.finishUpdate runs.
            // Allowing state loss keeps a commit made after the state is saved from throwing.
            transaction.commitNowAllowingStateLoss();
            this.currentTransaction = null;
        }
        super.finishUpdate(container);
    }

    public TabPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        fragmentManager = fm;
    }

    @Override
    public final Fragment getItem(int position) {
        return (Fragment) fragments.get(position);
    }

    @Override
    public final int getCount() {
        return fragments.size();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        if (this.currentTransaction == null) {
            this.currentTransaction = fragmentManager.beginTransaction();
        }
        Fragment fragment = getItem(position);
        String tag = fragment.getClass().getName();
        // A fragment the manager already holds (restored under its tag) is attached again.
        if (fragmentManager.findFragmentByTag(tag) != null) {
            this.currentTransaction.attach(fragment);
        } else {
            this.currentTransaction.add(container.getId(), fragment, tag);
        }
        // Pages other than the current primary start with their menu and user-visible hint off
        // until they become primary.
        if (fragment != this.currentFragment) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        this.currentFragment = (Fragment) object;
    }
}
