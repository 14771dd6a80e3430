/*
 * On screen-on broadcasts, refreshes weather at most once per 10 minutes, tracked by a timestamp
 * in preferences; screen-off and other actions do nothing. The refresh is the scheduled one when
 * the main app is installed and a widget click-refresh broadcast otherwise.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinedor.weather.widget.WidgetActions;
import com.brinedor.weather.widget.util.NetworkUtils;
import com.brinedor.weather.widget.util.PrefsUtils;

public class ScreenListenerReceiver extends BroadcastReceiver {
    @SuppressWarnings("unused")
    private static final String tag = ScreenListenerReceiver.class.getSimpleName();

    private final static long minIntervalMillis = 10 * 60 * 1000;

    public ScreenListenerReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case Intent.ACTION_SCREEN_ON:
                        refreshOnScreenOn(context);
                        break;
                    case Intent.ACTION_SCREEN_OFF:
                        break;
                }
            }
        }
    }

    private void refreshOnScreenOn(Context context) {

        // A missing key reads as 0, so the first screen-on passes; e.g. last 12:00 and screen on
        // at 12:09 gives 9 minutes, under 10, so it is skipped, while 12:10 refreshes.
        long lastRefreshTime = PrefsUtils.getLong(context, "screen_on", 0L);
        long nowTime = System.currentTimeMillis();

        if ((nowTime - lastRefreshTime) >= minIntervalMillis) { // check interval

            // store it first
            PrefsUtils.putLong(context, "screen_on", nowTime);

            if (NetworkUtils.isMainAppInstalled(context)) {
                PeriodicRefreshReceiver.scheduleRefresh(context);
            }else{
                WidgetProvider.broadcastAction(context, WidgetActions.ACTION_CLICK_REFRESH);
            }


        }
    }

}
