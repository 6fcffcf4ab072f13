/*
 * Handles taps on the settings screen, using a type code fixed at construction. Most codes
 * navigate to another fragment or open a URL, while codes 1 and 3 build a share intent or a region
 * dialog. Destructive actions go through a confirm dialog first. Code 4 confirms logout into
 * CacheClickListener type 1, and code 6 confirms into code 5 of this class, which deletes the
 * account. Code 13 confirms into CacheClickListener type 0, which clears caches. Any unlisted
 * code, including negative ones, opens the store page.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import com.fendanex.R;
import com.fendanex.ui.activity.LoginActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import api.ApiProvider;
import api.FragmentNavigator;
import app.core.AppUtils;
import app.core.SessionKey;
import app.core.UserSession;
import app.enlarge.AppResponseSubscriber;
import app.enlarge.EnlargePresenter;
import navigation.Destination;
import app.view.BaseView;

public final class SettingsClickListener implements View.OnClickListener {
    public final int type;
    public final SettingFragment fragment;

    public SettingsClickListener(SettingFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                // Logged-in users go to their account details, and everyone else is sent to the
                // login activity.
                if (AppUtils.userSession.isLoggedIn()) {
                    FragmentNavigator.navigate(fragment.getActivity(), Destination.AccountInfoFragment);
                } else {
                    Activity activity = fragment.getActivity();
                    // getActivity returns null once the fragment is detached, and the login screen
                    // is then not started.
                    if (activity != null) {
                        activity.startActivity(new Intent(activity, LoginActivity.class));
                    }
                }

                return;
            case 1: {
                String title = fragment.getString(R.string.title);

                Context context = fragment.getActivity();
                // The title and the site URL are joined with no separator.
                String text = title + "https://upscaler.example";
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", text);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Intent chooser = Intent.createChooser(intent, title);
                // The chooser is started only when some activity resolves it, which avoids the
                // exception thrown when nothing can handle the intent.
                if (context.getPackageManager().resolveActivity(chooser, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    context.startActivity(chooser);
                }

                return;
            }
            case 2: {
                FragmentNavigator.navigate(fragment.getActivity(), Destination.LanguageFragment);
                return;
            }
            case 3: {
                UserSession session = AppUtils.userSession;
                // Logged-out users get no dialog at all.
                if (session.isLoggedIn()) {
                    SessionKey sessionKey = session.getSessionKey();

                    Boolean ossUs = session.getUser().oss_us;
                    // With no region on record, the dialog only offers a confirm button, handled
                    // by ServerRegionDialogListener mode 0.
                    if (ossUs == null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                        DialogInterface.OnClickListener listener = new ServerRegionDialogListener(fragment, sessionKey, 0);

                        builder.setTitle(R.string.server_region);
                        builder.setMessage(fragment.getString(R.string.oss_cn) + " \u2194 " + fragment.getString(R.string.oss_us));
                        builder.setPositiveButton(R.string.ok, listener);
                        builder.setNegativeButton(R.string.cancel, null);

                        builder.create().show();
                    } else {
                        // The index follows the order of items: oss_us true selects entry 1, the
                        // US server, and false selects entry 0.
                        int selectedIndex = ossUs ? 1 : 0;
                        String[] items = new String[]{fragment.getString(R.string.oss_cn), fragment.getString(R.string.oss_us)};

                        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                        DialogInterface.OnClickListener listener = new ServerRegionDialogListener(fragment, sessionKey, 1);

                        builder.setTitle(R.string.server_region);
                        // ServerRegionDialogListener mode 1 receives the index of the tapped item
                        // as the choice.
                        builder.setSingleChoiceItems(items, selectedIndex, listener);
                        builder.setNegativeButton(R.string.cancel, null);

                        builder.create().show();
                    }
                }

                return;
            }
            case 4: {
                AppUtils.showConfirm(fragment.getActivity(), null, fragment.getString(R.string.logout), null, new CacheClickListener(fragment, 1));
                return;
            }
            case 5: {
                EnlargePresenter presenter = fragment.presenter;

                // presenter.view both shows the loading and takes the reply.
                BaseView loadingView = (BaseView) presenter.view;

                loadingView.showLoading(R.string.loading);

                SessionKey sessionKey = AppUtils.userSession.getSessionKey();

                AppResponseSubscriber subscriber = new AppResponseSubscriber(presenter, (BaseView) presenter.view, sessionKey, 0);
                // The request is made and unsubscribed on the io scheduler, and the reply is
                // observed on the main thread, where views may be touched.
                ApiProvider.getService().deleteAccount("ok").subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
                // Adding the subscriber to the presenter ties the request's lifetime to the
                // presenter.
                presenter.addDisposable(subscriber);

                return;
            }
            case 6: {
                // The confirm button leads to code 5, so the account is deleted only after the
                // user accepts this dialog.
                AppUtils.showConfirm(fragment.getActivity(), fragment.getString(R.string.delete_account), fragment.getString(R.string.delete_account_confirm), fragment.getString(R.string.delete_account), new SettingsClickListener(fragment, 5));
                return;
            }
            case 7: {
                FragmentNavigator.navigate(fragment.getActivity(), Destination.ChangePasswordFragment);
                return;
            }
            case 8: {
                FragmentNavigator.navigate(fragment.getActivity(), Destination.UpgradeFragment);
                return;
            }
            case 9: {
                FragmentNavigator.navigate(fragment.getActivity(), Destination.AppearanceFragment);
                return;
            }
            case 10: {
                AppUtils.openUrl(fragment.getActivity(), "https://upscaler.example");
                return;
            }
            case 11: {
                AppUtils.openUrl(fragment.getActivity(), "mailto:support@upscaler.example?subject=Upscaler");
                return;
            }
            case 12:
                AppUtils.openUrl(fragment.getActivity(), "https://upscaler.example/htdocs/privacy_policy.html");
                return;
            case 13:
                // Cache clearing likewise waits for the user's confirmation.
                AppUtils.showConfirm(fragment.getActivity(), null, fragment.getString(R.string.clear_cache_confirm), null, new CacheClickListener(fragment, 0));
                return;
            default:
                AppUtils.openUrl(fragment.getActivity(), "https://play.google.com/store/apps/details?id=YOUR_APP_ID");
        }
    }
}
