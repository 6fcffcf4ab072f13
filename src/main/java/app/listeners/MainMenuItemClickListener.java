/*
 * Handles menu items by action code on a history fragment or the main activity. Codes 0 and 1
 * download the selected history items and start editing, and any other code opens the home source
 * picker. The handler always returns true, so every click is consumed.
 */
package app.listeners;

import android.view.MenuItem;

import app.ui.BaseFragment;
import app.ui2.HistoryFragment;
import app.ui2.HomeFragment;

import com.fendanex.ui.activity.MainActivity;

public final class MainMenuItemClickListener implements MenuItem.OnMenuItemClickListener {

    public final int action;
    public final Object target;

    public MainMenuItemClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (this.action) {
            case 0: {
                ((HistoryFragment) target).downloadSelected();
                return true;
            }
            case 1: {
                ((HistoryFragment) target).beginEditing();
                return true;
            }
            default: {
                BaseFragment fragment = ((MainActivity) target).homeFragment;
                // instanceof also guards against a null home fragment.
                if (fragment instanceof HomeFragment) {
                    ((HomeFragment) fragment).showSourcePicker(null);
                }
                return true;
            }
        }
    }
}
