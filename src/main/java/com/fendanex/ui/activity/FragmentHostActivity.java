/*
 * Hosts a single fragment in a plain FrameLayout; the fragment is created from the Destination
 * named in the launch intent and is added only on first creation.
 */
package com.fendanex.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fendanex.R;

import api.FragmentNavigator;
import app.ui.BaseActivity;
import app.ui.BasePresenter;
import navigation.Destination;

/**
 * Shows the one page named by the "page" extra (a navigation.Destination).
 */
public class FragmentHostActivity extends BaseActivity {

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent) {
        FrameLayout container = new FrameLayout(this);
        // The id lets both the lookup and the add transaction in onViewReady find this container.
        container.setId(R.id.fragment_container);
        return container;
    }

    @Override
    public BasePresenter createPresenter() {
        // Returns null, so this host has no presenter of its own.
        return null;
    }

    @Override
    public void onViewReady() {
        FragmentManager fm = getSupportFragmentManager();
        // A recreated host gets its page back from the FragmentManager.
        if (fm.findFragmentById(R.id.fragment_container) != null) {
            return;
        }
        // The extra must be the exact name of a Destination constant; valueOf throws on a null or
        // unknown name.
        Destination page = Destination.valueOf(getIntent().getStringExtra(FragmentNavigator.EXTRA_PAGE));
        // Building through the FragmentFactory requires the fragment class to have a public
        // no-argument constructor.
        Fragment fragment = fm.getFragmentFactory().instantiate(getClassLoader(), page.fragmentClass.getName());
        fm.beginTransaction().add(R.id.fragment_container, fragment).commit();
    }
}
