/*
 * Whatever broadcast arrives, starts the periodic weather refresh if the main app is installed,
 * and otherwise asks the widget to refresh through a click-refresh action broadcast.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinedor.weather.widget.WidgetActions;
import com.brinedor.weather.widget.util.NetworkUtils;

public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkUtils.isMainAppInstalled(context)) {
            PeriodicRefreshReceiver.scheduleRefresh(context);
        }else{
            WidgetProvider.broadcastAction(context, WidgetActions.ACTION_CLICK_REFRESH);
        }
    }
}
