/*
 * Lists upgrade products and connects a PurchaseManager to a Google Play BillingClient.
 * createPresenter builds the client with the manager as its purchase listener and starts
 * connecting; onViewInit finds the RecyclerView, and onActivityCreated gives it a layout manager,
 * refreshes the manager and posts an UpgradeUiJob to run after 500 ms. onResume reconnects when
 * the client is not ready and reloads items on later resumes while logged in, and onDestroy closes
 * the connection.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PendingPurchasesParams;
import com.fendanex.R;
import com.fendanex.application.FendaNexApplication;

import app.adapter.UpgradeAdapter;
import app.core.AppUtils;
import app.enlarge.PurchaseManager;
import app.ui.BasePresenter;
import app.ui.LoadingFragment;

import java.util.ArrayList;

public class UpgradeFragment extends LoadingFragment {
    public RecyclerView recyclerView;
    public UpgradeAdapter adapter;
    public boolean hasLoaded;
    public final ArrayList products = new ArrayList<>();
    public PurchaseManager purchaseManager;
    /**
     * Stays false through the first onResume, so items are reloaded only when the fragment comes
     * back, not on its first start.
     */
    public boolean resumedOnce;

    @Override
    public final View createLoadingContent(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_upgrade, container, false);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        purchaseManager.refresh();
        recyclerView.postDelayed(new UpgradeUiJob(13, this), 500L);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The connection is ended only when the client reports it is ready.
        if (purchaseManager.billingClient.isReady()) {
            purchaseManager.billingClient.endConnection();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (!purchaseManager.billingClient.isReady()) {
            purchaseManager.billingClient.startConnection(purchaseManager);
        }
        if (resumedOnce && AppUtils.userSession.isLoggedIn()) {
            purchaseManager.loadUpgradeItems();
        }
        resumedOnce = true;
    }

    @Override
    public final void onViewInit(View contentView) {
        recyclerView = contentView.findViewById(R.id.list);
    }

    @Override
    public final BasePresenter createPresenter() {
        PurchaseManager manager = new PurchaseManager();
        FendaNexApplication application = FendaNexApplication.getInstance();
        // Pending purchases are enabled for one-time products, and the manager receives purchase
        // updates.
        BillingClient client = BillingClient.newBuilder(application).setListener(manager).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
        manager.billingClient = client;
        if (!client.isReady()) {
            // The manager is also the connection-state listener, here and again in onResume.
            manager.billingClient.startConnection(manager);
        }
        // The lifecycle methods above rely on it being non-null.
        purchaseManager = manager;
        return manager;
    }
}
