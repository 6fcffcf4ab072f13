/*
 * Turns a tap on the home screen into one of three actions picked by the action code fixed at
 * construction, so one class serves several views through separate instances. Codes 0 and 1 hand
 * off at once, to navigation or to the fragment. Other codes scan the fragment's configs list as
 * it stands at click time and open the first task still waiting to start.
 */
package app.ui2;

import android.text.TextUtils;
import android.view.View;

import com.fendanex.model.entity.EnlargeConfig;

import java.util.ArrayList;

import api.FragmentNavigator;
import navigation.Destination;

/**
 * Action 0 opens the upgrade page, 1 passes the clicked view to showSourcePicker, anything else
 * starts the first pending config.
 */
public final class HomeClickListener implements View.OnClickListener {
    public final int action;
    public final HomeFragment fragment;

    public HomeClickListener(HomeFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                FragmentNavigator.navigate(this.fragment.getHostActivity(), Destination.UpgradeFragment);
                return;
            case 1:
                this.fragment.showSourcePicker(v);
                return;
            default:
                HomeFragment home = this.fragment;
                ArrayList configs = home.configs;
                if (configs == null) {
                    return;
                }
                // The scan runs from index 0, so the earliest match wins: for ["success" with fid,
                // "new" without fid, "new" without fid] the item at index 1 is opened and the loop
                // stops.
                for (int index = 0; index < configs.size(); index++) {
                    EnlargeConfig config = (EnlargeConfig) configs.get(index);
                    // First config with status "new" and no fid wins; pending batch ids are
                    // cleared before opening it. No match, or a null list, does nothing.
                    if ("new".equals(config.status) && TextUtils.isEmpty(config.fid)) {
                        home.pendingBatchTaskIds.clear();
                        home.handleItemClick(config);
                        return;
                    }
                }
                return;
        }
    }
}
