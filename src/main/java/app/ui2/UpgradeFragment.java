package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.c0_2;
import androidx.appcompat.widget.s3_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.d0_2;
import com.fendanex.R;
import com.fendanex.application.FendaNexApplication;

import app.adapter.ProductAdapter;
import app.billing.PendingPurchasesConfig;
import app.core.AppUtils;
import app.enlarge.PurchaseManager;
import app.ui.LoadingFragment;

import java.util.ArrayList;

public class UpgradeFragment extends LoadingFragment {
    public RecyclerView recyclerView;
    public ProductAdapter loader;
    public boolean hasLoaded;
    public final ArrayList products = new ArrayList<>();
    public PurchaseManager purchaseManager;
    public boolean resumedOnce;

    @Override
    public final View createLoadingContent(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_upgrade, container, false);
    }

    @Override
    public final void D(Bundle savedInstanceState) {
        super.D(savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager());
        purchaseManager.loadPurchases();
        // Posted to run 500 ms after the view is set up rather than immediately.
        recyclerView.postDelayed(new androidx.activity.j_2(13, this), 500L);
    }

    @Override
    public final void I() {
        E = true;
        if (purchaseManager.billingClient.c()) {
            purchaseManager.billingClient.b();
        }
    }

    @Override
    public final void N() {
        super.N();
        if (!purchaseManager.billingClient.c()) {
            purchaseManager.billingClient.f(purchaseManager);
        }
        // resumedOnce skips the first call after creation, so upgrade items are reloaded only on
        // later returns and only when the user is logged in.
        if (resumedOnce && AppUtils.capabilities.isLoggedIn()) {
            purchaseManager.loadUpgradeItems();
        }
        resumedOnce = true;
    }

    @Override
    public final void onViewInit(View contentView) {
        recyclerView = contentView.findViewById(R.id.list);
    }

    @Override
    public final c0_2 createPresenter() {
        PurchaseManager manager = new PurchaseManager();
        FendaNexApplication application = FendaNexApplication.getInstance();
        com.android.billingclient.api.a_2 builder = new com.android.billingclient.api.a_2(application);
        builder.c = manager;
        builder.a = new PendingPurchasesConfig(2);
        builder.d = true;
        // Both checks pass with the values set just above. If either were null, the message is
        // passed to s3_2.p and null is returned without setting purchaseManager.
        if (builder.c != null) {
            if (builder.a != null) {
                PurchaseManager listener = builder.c;
                PendingPurchasesConfig pendingConfig = builder.a;
                com.android.billingclient.api.b_2 client;
                if (listener != null) {
                    PurchaseManager purchasesListener = builder.c;
                    if (builder.a()) {
                        client = new d0_2(pendingConfig, application, purchasesListener, builder);
                    } else {
                        client = new com.android.billingclient.api.b_2(pendingConfig, application, purchasesListener, builder);
                    }
                } else if (builder.a()) {
                    client = new d0_2(pendingConfig, application, builder);
                } else {
                    client = new com.android.billingclient.api.b_2(pendingConfig, application, builder);
                }
                manager.billingClient = client;
                if (!client.c()) {
                    manager.billingClient.f(manager);
                }
                // Assigned only on this path; the lifecycle methods above rely on it being
                // non-null.
                purchaseManager = manager;
                return manager;
            }
            s3_2.p("Pending purchases for one-time products must be supported.");
        } else {
            s3_2.p("Please provide a valid listener for purchases updates.");
        }
        return null;
    }
}
