/*
 * Forwards connectivity events to MainActivity as MainNetworkRunnable jobs, code 0 for available
 * and 1 for lost, and runOnUiThread ensures the banner is updated on the UI thread whichever
 * thread delivers the callback.
 */
package app.listeners;

import android.net.ConnectivityManager;
import android.net.Network;

import com.fendanex.ui.activity.MainActivity;

public final class MainNetworkCallback extends ConnectivityManager.NetworkCallback {

    public final MainActivity activity;

    public MainNetworkCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAvailable(Network network) {
        activity.runOnUiThread(new MainNetworkRunnable(this, 0));
    }

    @Override
    public void onLost(Network network) {
        activity.runOnUiThread(new MainNetworkRunnable(this, 1));
    }
}
