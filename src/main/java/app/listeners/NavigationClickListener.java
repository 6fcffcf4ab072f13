/*
 * One click listener class for several buttons: kind picks the action and target is cast to the
 * activity or fragment that action needs. Kinds 3 and 5 do the same thing, and any kind outside 1
 * to 5 opens the upgrade page through FragmentNavigator.
 */
package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.fendanex.ui.activity.LoginActivity;

import api.FragmentNavigator;
import app.ui.BaseFragment;
import app.ui.LoadingFragment;
import navigation.Destination;

/**
 * Click listener of several kinds: 1 back on the activity, 2 reload the LoadingFragment's request,
 * 3 and 5 open the login screen from the fragment, 4 finish the fragment's page (reset password
 * done), 6 open the upgrade page from the activity.
 */
public final class NavigationClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public NavigationClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 1:
                ((Activity) this.target).onBackPressed();
                return;
            case 2:
                LoadingFragment page = (LoadingFragment) this.target;
                // A null presenter means there is nothing to reload, so the click is ignored.
                if (page.loadingPresenter != null) {
                    page.loadingPresenter.refresh();
                }
                return;
            case 3:
            case 5:
                Fragment fragment = (Fragment) this.target;
                // A fragment no longer attached has no activity to build the intent from, so the
                // click does nothing.
                if (fragment.getActivity() != null) {
                    fragment.startActivity(new Intent(fragment.getActivity(), LoginActivity.class));
                }
                return;
            case 4:
                ((BaseFragment) this.target).finishActivity();
                return;
            default:
                // Every kind outside 1 to 5 ends here, so target must be an Activity.
                FragmentNavigator.navigate((Activity) this.target, Destination.UpgradeFragment);
        }
    }
}
