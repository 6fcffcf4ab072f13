/*
 * One receiver class serves two screens, chosen by kind, and owner is cast to the screen that kind
 * belongs to. For the main screen the intent action is mapped to an event number, with an optional
 * payload, and the same event is delivered to every tab fragment that exists, followed by a tab
 * restore after download events. Actions not in the list are ignored before any fragment is
 * touched.
 */
package app.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fendanex.ui.activity.EnlargeConfigActivity;
import com.fendanex.ui.activity.MainActivity;

import app.ui.BaseFragment;

/**
 * The app's local broadcast receivers. Kind 1 is the enlarge config sheet's: a login or logout
 * re-checks the paid scales. Kind 2 is the main screen's: each action goes to the three tabs as
 * an event, login 1, logout 2, task_update 3 (payload the "task_list" extra), permission 4,
 * task_clear 5, download_progress 6 and download_result 7.
 */
public final class AppBroadcastReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object owner;

    public AppBroadcastReceiver(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Read for every kind but used only on the main-screen path; kind 1 re-checks the quota
        // for any intent it receives.
        String action = intent.getAction();
        switch (this.kind) {
            case 1: {
                ((EnlargeConfigActivity) this.owner).updateQuotaState();
                return;
            }
            default: {
                MainActivity activity = (MainActivity) this.owner;
                int event;
                Object payload = null;
                switch (action) {
                    case "com.fendanex.action.login":
                        event = 1;
                        break;
                    case "com.fendanex.action.logout":
                        event = 2;
                        break;
                    case "com.fendanex.action.task_update":
                        event = 3;
                        // getSerializableExtra returns null when the extra is absent, so fragments
                        // can get event 3 with a null payload.
                        payload = intent.getSerializableExtra("task_list");
                        break;
                    case "com.fendanex.action.permission":
                        event = 4;
                        // A permission broadcast also makes the activity recheck its permissions
                        // before the tabs hear of it.
                        activity.checkPermissions();
                        break;
                    case "com.fendanex.action.task_clear":
                        event = 5;
                        break;
                    case "com.fendanex.action.download_progress":
                        event = 6;
                        break;
                    case "com.fendanex.action.download_result":
                        event = 7;
                        break;
                    default:
                        // Unknown actions return here, so no fragment gets an event and no tab is
                        // restored.
                        return;
                }
                // The array order fixes delivery: home, then history, then settings; a tab not yet
                // created is null and skipped.
                BaseFragment[] fragments = {activity.homeFragment, activity.historyFragment, activity.settingFragment};
                for (BaseFragment fragment : fragments) {
                    if (fragment != null) {
                        fragment.broadcastEvent(event, payload);
                    }
                }
                // The history toolbar shows the download percentage, so it is rebuilt as
                // downloads move on.
                if (event == 6 || event == 7) {
                    // Runs only after every fragment has had the event.
                    activity.restoreSelectedTab();
                }
                return;
            }
        }
    }
}
