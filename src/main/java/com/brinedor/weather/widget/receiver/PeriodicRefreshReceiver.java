/*
 * Runs the periodic weather refresh when WidgetConfig enables it. scheduleRefresh asks
 * WeatherClientService for weather data at once, then replaces any earlier repeating alarm with
 * one that starts the service with periodicAlarmAction about every half hour; cancelRefresh
 * removes that alarm. onReceive turns the same action into a weather data request, but only when
 * refresh is enabled and NetworkUtils allows it.
 */
package com.brinedor.weather.widget.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.brinedor.weather.widget.WidgetConfig;
import com.brinedor.weather.widget.service.WeatherClientService;
import com.brinedor.weather.widget.util.NetworkUtils;

public class PeriodicRefreshReceiver extends BroadcastReceiver {

    public static final long delayMillis = (long) 1e6;
    public static final int secondMillis = 1000;
    public static final int minuteMillis = 60 * secondMillis;
    public static final int hourMillis = 60 * minuteMillis;

    public static final String periodicAlarmAction = "com.brinedor.weather.widget.apollo.receiver.action.widget.PERIODIC_ALARM";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (WidgetConfig.isRefreshEnabled()) {
            if (NetworkUtils.isRefreshAllowed(context)) {
                if (intent != null) {
                    String action = intent.getAction();
                    if (action != null) {
                        switch (action) {
                            case periodicAlarmAction:
                                WeatherClientService.startClientWithAction(context,WeatherClientService.ACTION_REQUEST_WEATHER_DATA);
                                break;

                        }
                    }
                }
            }
        }
    }

    public static void scheduleRefresh(Context context) {
        if (WidgetConfig.isRefreshEnabled()) {
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            WeatherClientService.startClientWithAction(context, WeatherClientService.ACTION_REQUEST_WEATHER_DATA);
            // Request code 0 with the same component and action makes this Intent equal to the one
            // in cancelRefresh, and alarm cancellation matches on that equality, so both methods
            // address one alarm.
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class)
                    .setAction(periodicAlarmAction), PendingIntent.FLAG_UPDATE_CURRENT);
            manager.cancel(pendingIntent);
            // The first delivery comes half an hour from now on the boot-based clock, which can
            // wake the device; inexact repeating lets the system shift each delivery.
            manager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime() +  AlarmManager.INTERVAL_HALF_HOUR,AlarmManager.INTERVAL_HALF_HOUR,pendingIntent);
        }
    }

    public static void cancelRefresh(Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class)
                .setAction(periodicAlarmAction), PendingIntent.FLAG_CANCEL_CURRENT);
        manager.cancel(pendingIntent);
    }


}
