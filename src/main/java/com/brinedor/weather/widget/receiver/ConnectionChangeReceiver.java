/*
 * Refreshes weather when connectivity broadcasts show the device going from disconnected to
 * connected, but at most once per 30 minutes, measured by a timestamp kept in preferences. As
 * elsewhere, the refresh is the scheduled one when the main app is installed and a widget
 * click-refresh broadcast otherwise.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.brinedor.weather.widget.WidgetActions;
import com.brinedor.weather.widget.util.ConnectivityUtils;
import com.brinedor.weather.widget.util.NetworkUtils;
import com.brinedor.weather.widget.util.PrefsUtils;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    private final static long refreshIntervalMillis = 30 * 60 * 1000;

    /**
     * Static, so it is shared across receiver instances and reset when the process restarts;
     * because it starts false, the first connected broadcast counts as a new connection.
     */
    private static boolean connected = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                boolean nowConnected = ConnectivityUtils.isConnected(context);
                if (!connected && nowConnected) {
                    refreshIfStale(context);
                }
                connected = nowConnected;
            }
        }
    }

    private void refreshIfStale(Context context) {
        long lastTime = PrefsUtils.getLong(context, "connective_state", 0L);
        long nowTime = System.currentTimeMillis();
        // Example: stored 10:00 and now 10:29 gives 29 minutes, below 30, so nothing happens; a
        // missing key reads as 0 and passes.
        if ((nowTime - lastTime) >= refreshIntervalMillis) {
            PrefsUtils.putLong(context, "connective_state", nowTime);

            if (NetworkUtils.isMainAppInstalled(context)) {
                PeriodicRefreshReceiver.scheduleRefresh(context);
            }else{
                WidgetProvider.broadcastAction(context, WidgetActions.ACTION_CLICK_REFRESH);
            }
        }

    }


}
