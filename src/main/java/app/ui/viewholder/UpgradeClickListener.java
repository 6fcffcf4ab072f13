/*
 * Opens the upgrade screen from whichever activity MultiDispatcher reports as topmost, whatever
 * view was tapped.
 */
package app.ui.viewholder;

import android.view.View;

import api.FragmentNavigator;
import app.core.MultiDispatcher;
import navigation.Destination;

public final class UpgradeClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        FragmentNavigator.navigate(MultiDispatcher.getInstance().getTopActivity(), Destination.UpgradeFragment);
    }
}
