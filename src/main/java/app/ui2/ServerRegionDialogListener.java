/*
 * Reacts to a button of one of the two server-region dialogs by asking the settings presenter to
 * reload the region. It does so only while the user is logged in and isSessionValid still accepts
 * the key captured with the dialog. The fragment and key are fixed per instance, so a dialog left
 * open across a session change is judged by its own key.
 */
package app.ui2;

import android.content.DialogInterface;

import app.core.AppUtils;
import app.core.SessionKey;
import app.core.UserSession;

/**
 * Button handler for the server-region dialogs. Type 0 is the OK/cancel dialog and any other value
 * is the single-choice list.
 */
public final class ServerRegionDialogListener implements DialogInterface.OnClickListener {
    public final int type;
    public final SettingFragment fragment;
    public final SessionKey sessionKey;

    public ServerRegionDialogListener(SettingFragment fragment, SessionKey sessionKey, int type) {
        this.type = type;
        this.fragment = fragment;
        this.sessionKey = sessionKey;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.type) {
            case 0: {
                UserSession userState = AppUtils.userSession;
                // Reloads only if isSessionValid accepts the key captured when the dialog opened
                // and the user is still logged in.
                if (userState.isSessionValid(sessionKey) && userState.isLoggedIn()) {
                    // which is never read in this branch, so every button given this listener runs
                    // the same check.
                    fragment.presenter.loadServerRegion();
                }

                return;
            }

            default: {
                UserSession userState = AppUtils.userSession;

                // The list dialog is dismissed on every pick, even when nothing is reloaded.
                dialogInterface.dismiss();

                // which is the picked list index, 0 for CN and 1 for US, matching the preselected
                // index set when the dialog was built.
                Boolean ossUs = userState.getUser().oss_us;
                // Only reload when a different region than the current one was picked
                if (userState.isSessionValid(sessionKey) && userState.isLoggedIn() && ossUs != null && (ossUs ? 1 : 0) != which) {
                    // Example: ossUs true means current index 1, so picking 0 reloads and picking
                    // 1 only dismisses; a null ossUs never reloads.
                    fragment.presenter.loadServerRegion();
                }

                return;
            }
        }
    }
}
