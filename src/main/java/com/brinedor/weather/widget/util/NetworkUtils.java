package com.brinedor.weather.widget.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;

import com.brinedor.weather.widget.WidgetUtils;

public class NetworkUtils {

    /**
     * Whether the main weather app, WidgetUtils.TARGET_PACKAGE, is installed.
     */
    public static boolean isMainAppInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WidgetUtils.TARGET_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A refresh asks the main app for weather it fetches over the network, so it is only worth
     * asking while connected.
     */
    public static boolean isRefreshAllowed(Context context) {
        return ConnectivityUtils.isConnected(context);
    }

    /**
     * The active network's state, such as CONNECTED, or NONE without an active network.
     */
    public static String getDebugStatus(Context context) {
        NetworkInfo info = ConnectivityUtils.getActiveNetworkInfo(context);
        return info == null ? "NONE" : String.valueOf(info.getState());
    }

    /**
     * The active network's type and detailed state, such as " WIFI CONNECTED", or "" without one.
     */
    public static String getDebugDetail(Context context) {
        NetworkInfo info = ConnectivityUtils.getActiveNetworkInfo(context);
        return info == null ? "" : " " + info.getTypeName() + " " + info.getDetailedState();
    }
}
