/*
 * Shows a list of upgrade items and turns a tap on an item's payment option into a payment action,
 * gated on login. The presenter loads items after the activity is created and returns them through
 * showItems. A logged-in user either opens PayFragment with type 0 or 1 or has the presenter start
 * a PayPal or Alipay payment; anyone else gets a login dialog. Results come back as a URL to open,
 * a success that finishes the activity, or an error message.
 */
package com.fendanex.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.android.billingclient.api.e;
import com.fendanex.R;
import com.fendanex.mvp.presenter.BasePresenter;
import com.fendanex.mvp.presenter.UpgradePresenter;
import com.fendanex.mvp.view.UpgradeView;
import com.fendanex.model.entity.UpgradeItem;
import com.fendanex.model.response.HttpResponse;
import com.fendanex.model.response.PaypalResponse;
import com.fendanex.ui.activity.MainActivity;
import com.fendanex.ui.adapter.UpgradeAdapter;
import com.fendanex.ui.base.LoadingFragment;
import com.fendanex.ui.simpleback.SimpleBackPage;
import com.fendanex.ui.simpleback.SimpleBackHelper;
import com.fendanex.ui.viewholder.UpgradeItemViewHolder;
import com.fendanex.util.AppUtils;
import com.fendanex.util.DialogUtils;
import com.fendanex.util.LoginManager;

import java.util.ArrayList;
import java.util.List;

public class UpgradeFragment extends LoadingFragment implements UpgradeView,
    UpgradeItemViewHolder.OnUpgradeItemClickListener {

  @BindView(R.id.list)
  RecyclerView mRecyclerView;

  private UpgradeAdapter upgradeAdapter;
  /**
   * Set only by createPresenter; onActivityCreated, onResume, onDestroy and the payment handlers
   * dereference it, so they rely on createPresenter having run first.
   */
  private UpgradePresenter upgradePresenter;
  /**
   * Refilled in place by showItems rather than replaced, so the instance handed to the adapter on
   * the first call is the one later calls update.
   */
  private List<UpgradeItem> items = new ArrayList<>();

  @Override
  protected BasePresenter createPresenter() {
    upgradePresenter = new UpgradePresenter();
    return upgradePresenter;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Set before loadItems, so the list can lay out rows once showItems attaches the adapter.
    mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    upgradePresenter.loadItems();
  }

  @Override
  protected View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_upgrade, parent, false);
  }

  @Override
  public void onResume() {
    super.onResume();

    upgradePresenter.onResume();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    upgradePresenter.onDestroy();
  }

  /**
   * Example: a first call with 3 items creates the adapter over this list; a second call with 5
   * clears it, adds 5, and notifyDataSetChanged redraws. A null argument throws from addAll.
   */
  @Override
  public void showItems(List<UpgradeItem> items) {
    this.items.clear();
    this.items.addAll(items);

    if (upgradeAdapter == null) {
      upgradeAdapter = new UpgradeAdapter(getActivity(), this.items, this);
      mRecyclerView.setAdapter(upgradeAdapter);
    } else {
      upgradeAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onPurchaseHistoryResponse(e response) {

  }

  @Override
  public void onPurchasesUpdated(e response) {

  }

  @Override
  public void onBillingConnected(e response) {

  }

  @Override
  public void onBillingDisconnected(e response) {

  }

  @Override
  public void onSkuDetailsResponse(e response) {

  }

  @Override
  public void onPaypalUrl(PaypalResponse response) {
    AppUtils.openUrl(getActivity(), response.getUrl());
  }

  @Override
  public void onPaySuccess(HttpResponse response) {
    showMessage(R.string.pay_succ);
    finishActivity();
  }

  @Override
  public void onPayError(HttpResponse response) {
    showMessage(R.string.pay_error);
  }

  @Override
  public void onPaymentTypeZeroClick(String id) {
    if (LoginManager.getInstance().isLoggedIn()) {
      // The second createArguments argument is 0 here and 1 in onPaymentTypeOneClick, the only
      // difference between the two handlers.
      SimpleBackHelper.launch(getActivity(), SimpleBackPage.PayFragment,
          PayFragment.createArguments(id, 0));
    } else {
      bindLoadingPresenter();
    }
  }

  @Override
  public void onPaypalClick(String id) {
    if (LoginManager.getInstance().isLoggedIn()) {
      upgradePresenter.payWithPaypal(id);
    } else {
      bindLoadingPresenter();
    }
  }

  @Override
  public void onPaymentTypeOneClick(String id) {
    if (LoginManager.getInstance().isLoggedIn()) {
      SimpleBackHelper.launch(getActivity(), SimpleBackPage.PayFragment,
          PayFragment.createArguments(id, 1));
    } else {
      bindLoadingPresenter();
    }
  }

  @Override
  public void onAlipayClick(String id) {
    if (LoginManager.getInstance().isLoggedIn()) {
      upgradePresenter.payWithAlipay(id);
    } else {
      bindLoadingPresenter();
    }
  }

  /**
   * Only shows a dialog with the plz_login text, whose action starts MainActivity with 2; the
   * tapped payment id is not kept, so nothing resumes after login.
   */
  private void bindLoadingPresenter() {
    DialogUtils.showDialog(getActivity(), getString(R.string.plz_login), new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          MainActivity.start(getActivity(), 2);
        }
      });
  }
}
