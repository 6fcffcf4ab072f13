/*
 * Runs on the UI thread and updates MainActivity for a network event. An available network hides
 * the offline banner and asks the download manager to schedule its polling.
 */
package app.listeners;

import app.core.DownloadManager;

import com.fendanex.ui.activity.MainActivity;

public final class MainNetworkRunnable implements Runnable {

    public final int action;
    public final MainNetworkCallback owner;

    public MainNetworkRunnable(MainNetworkCallback callback, int action) {
        this.action = action;
        this.owner = callback;
    }

    @Override
    public void run() {
        // 0: network became available, otherwise: network was lost
        switch (this.action) {
            case 0: {
                owner.activity.setOfflineBannerVisible(false);
                DownloadManager.getInstance().schedulePoll();
                break;
            }
            default: {
                MainActivity activity = owner.activity;
                // A lost network need not mean being offline, since another network may still be
                // up, so the active network is checked again; a null manager or a missing active
                // network counts as disconnected, which shows the banner.
                boolean isConnected = activity.connectivityManager != null && activity.connectivityManager.getActiveNetworkInfo() != null && activity.connectivityManager.getActiveNetworkInfo().isConnected();
                activity.setOfflineBannerVisible(!isConnected);
                break;
            }
        }
    }

}
