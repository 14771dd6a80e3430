/*
 * Handles package add and remove broadcasts, but only for WidgetUtils.TARGET_PACKAGE. On addition
 * it broadcasts the installed action; if NetworkUtils then reports the main app as installed, it
 * launches that app and starts the periodic refresh. On removal it broadcasts the removed action.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.brinedor.weather.widget.WidgetActions;
import com.brinedor.weather.widget.WidgetUtils;
import com.brinedor.weather.widget.util.NetworkUtils;

public class InstallationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && (intent.getData() != null)) {
            String action = intent.getAction();
            // Package broadcasts carry a package: URI, so its scheme-specific part is the package
            // name.
            String packageName = intent.getData().getSchemeSpecificPart();

            switch (action) {
                case Intent.ACTION_PACKAGE_ADDED:
                    if (WidgetUtils.TARGET_PACKAGE.equals(packageName)) {
                        WidgetProvider.broadcastAction(context, WidgetActions.ACTION_INSTALLED_MAINAPP);
                        if (NetworkUtils.isMainAppInstalled(context)) {
                            PackageManager manager = context.getPackageManager();
                            try {
                                // getLaunchIntentForPackage returns null when the package has no
                                // launch activity; the resulting exception, like a failed start,
                                // is caught so the refresh below is still scheduled.
                                Intent startIntent = manager.getLaunchIntentForPackage(WidgetUtils.TARGET_PACKAGE);
                                // NEW_TASK is needed to start an activity from a receiver's
                                // context; CLEAR_TOP with SINGLE_TOP reuses an existing top
                                // instance instead of stacking a new one.
                                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(startIntent);
                            } catch (Exception e) {}

                            PeriodicRefreshReceiver.scheduleRefresh(context);
                            Log.d("CCC", "1");
                        }
                    }
                    break;

                case Intent.ACTION_PACKAGE_REMOVED:
                    if (WidgetUtils.TARGET_PACKAGE.equals(packageName)) {
                        WidgetProvider.broadcastAction(context, WidgetActions.ACTION_REMOVE_MAINAPP);
                    }
                    break;
            }
        }
    }
}
