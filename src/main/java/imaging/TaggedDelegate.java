package imaging;

import android.app.Activity;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.fendanex.application.FendaNexApplication;
import com.fendanex.ui.widget.TitleBarLayout;

import api.FragmentNavigator;

import app.enlarge.PurchaseManager;

import app.core.MultiDispatcher;
import app.core.SelectionListener;

import app.ui2.HistoryFragment;
import app.ui2.SettingsFragment;

import navigation.Destination;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One class serves several callback interfaces. Each callback casts target to the type it needs,
 * so a target of the wrong type fails with ClassCastException when that callback runs. Tags: 2
 * owned-purchase query of PurchaseManager, 4 pull-to-refresh of HistoryFragment, 5 theme choice
 * of SettingsFragment, 8 window insets of TitleBarLayout.
 */
public final class TaggedDelegate implements PurchasesResponseListener, SwipeRefreshLayout.OnRefreshListener, SelectionListener, OnApplyWindowInsetsListener {
    public final int tag;
    public final Object target;

    public TaggedDelegate(int tag, Object target) {
        this.tag = tag;
        this.target = target;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult response, List<Purchase> purchases) {
        PurchaseManager manager = (PurchaseManager) this.target;
        // When the response code is non-zero, the whole purchase list is ignored.
        if (response.getResponseCode() != 0) {
            return;
        }

        Iterator iterator = purchases.iterator();
        while (iterator.hasNext()) {
            Purchase purchase = (Purchase) iterator.next();
            // optBoolean defaults to true, so a purchase with no "acknowledged" key counts as
            // acknowledged. Only an explicit false leads to acknowledgePurchase.
            if (!purchase.isAcknowledged()) {
                manager.acknowledgePurchase(purchase);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the list, as the login event does.
        HistoryFragment fragment = (HistoryFragment) this.target;
        fragment.requestPending = false;
        fragment.loadHistory();
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        TitleBarLayout layout = (TitleBarLayout) this.target;
        // Insets are applied to v first, and the result is passed unchanged to every child of
        // layout and then returned.
        WindowInsetsCompat windowInsets = ViewCompat.onApplyWindowInsets(v, insets);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            ViewCompat.dispatchApplyWindowInsets(child, windowInsets);
        }
        return windowInsets;
    }

    @Override
    public void onSelected(int mode) {
        // Saves the appearance mode, reopens the settings screen with a fade and finishes this
        // one. Then every listed activity that is not already finishing is recreated.
        SettingsFragment fragment = (SettingsFragment) this.target;
        FendaNexApplication.setAppearanceMode(mode);
        FragmentNavigator.navigate(fragment.getHostActivity(), Destination.MoreSettingFragment);
        fragment.getHostActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        fragment.finishActivity();
        Iterator iterator = ((ArrayList) MultiDispatcher.getInstance().target).iterator();
        while (iterator.hasNext()) {
            Activity activity = (Activity) iterator.next();
            if (!activity.isFinishing()) {
                activity.recreate();
            }
        }
    }
}
