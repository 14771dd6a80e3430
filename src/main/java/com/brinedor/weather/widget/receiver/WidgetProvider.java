/*
 * Renders the large home-screen weather widget from broadcasts and keeps its refresh schedule.
 * onReceive dispatches on the action: a parcelled WeatherSetModel goes to updateWeather, main-app
 * install and removal switch to the error or download-prompt panel, and taps either open the main
 * app or show a five-second spinner while PeriodicRefreshReceiver schedules a refresh. Lifecycle
 * callbacks schedule that refresh when NetworkUtils reports the main app installed. After the last
 * instance is removed they stop WeatherClientService and cancel the refresh. The provider keeps no
 * fields: the temperature unit is read from App's WeatherConfig on each push, and tap targets are
 * bound only inside updateWeather.
 */
package com.brinedor.weather.widget.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.WidgetActions;
import com.brinedor.weather.widget.WidgetUtils;
import com.brinedor.weather.widget.util.AnalyticsLogger;
import com.brinedor.weather.widget.util.FontCache;
import com.brinedor.weather.widget.util.NetworkUtils;
import com.brinedor.weather.widget.util.TextBitmapRenderer;
import com.brinedor.weather.widget.service.WeatherClientService;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Provider for the large widget. Every push targets all instances through one ComponentName, so
 * each instance always shows the same state. Each push sends a full RemoteViews built from
 * weather_widget, but for the refresh tap's, which change only the button and the progress.
 */
public class WidgetProvider extends AppWidgetProvider {
    /**
     * Sends a broadcast carrying only the action, with no target component or extras; any
     * exception while sending is printed and not passed to the caller.
     */
    public static void broadcastAction(Context context, String action) {
        try {
            context.sendBroadcast(new Intent(action));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * super.onReceive runs first so AppWidgetProvider can route the system widget broadcasts to
     * onUpdate, onEnabled, onDeleted and onDisabled; those actions match no case below.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        switch (action) {
            case WidgetActions.ACTION_UPDATE_WEATHER:
                // The set arrives as a Parcelable under "INTENT_KEY_DATA"; when it is missing,
                // updateWeather returns without pushing anything.
                WeatherSetModel weatherSet = intent.getParcelableExtra("INTENT_KEY_DATA");
                updateWeather(context, -1, weatherSet);
                break;

            case WidgetActions.ACTION_INSTALLED_MAINAPP:
                AnalyticsLogger.logEvent("成功下载天气app");
                // Shown after the main app is installed; updateWeather hides this panel again on
                // the next weather push.
                showLoadingError(context);
                break;

            case WidgetActions.ACTION_REMOVE_MAINAPP:
                AnalyticsLogger.logEvent("卸载天气app");
                showDownloadPrompt(context);
                break;

            case WidgetActions.ACTION_CLICK_WIDGET:
                try {
                    // NEW_TASK is needed to start an activity from a receiver Context, and
                    // CLEAR_TOP with SINGLE_TOP brings a running instance forward instead of
                    // stacking another. If the package has no launch intent, the null leads to an
                    // exception that is caught and printed.
                    Intent in = context.getPackageManager().getLaunchIntentForPackage(WidgetUtils.TARGET_PACKAGE);
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case WidgetActions.ACTION_CLICK_REFRESH:
                if (NetworkUtils.isMainAppInstalled(context)) {
                    // Holds only visibility changes, so the partial update below swaps the refresh
                    // button for the spinner and leaves the weather already drawn in place.
                    RemoteViews views = new RemoteViews(context.getPackageName(),
                            R.layout.weather_widget);
                    ComponentName componentName = new ComponentName(context,
                            WidgetProvider.class);

                    // These two changes take effect only at the partiallyUpdateAppWidget call below.
                    // The restore task is scheduled before that call.
                    views.setViewVisibility(R.id.refresh, View.GONE);
                    views.setViewVisibility(R.id.progress, View.VISIBLE);

                    // The spinner is not tied to this request; the timer below restores the button
                    // after 5 000 ms whether or not new weather has arrived.
                    PeriodicRefreshReceiver.scheduleRefresh(context);

                    // Restore the refresh button after five seconds
                    final Timer timer = new Timer();
                    // Runs once on the Timer's background thread and sends the reverse pair as
                    // another partial update; cancelling the Timer afterwards ends that thread.
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            RemoteViews views = new RemoteViews(context.getPackageName(),
                                    R.layout.weather_widget);
                            ComponentName componentName = new ComponentName(context,
                                    WidgetProvider.class);

                            views.setViewVisibility(R.id.refresh, View.VISIBLE);
                            views.setViewVisibility(R.id.progress, View.GONE);

                            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                            appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), views);
                            timer.cancel();
                        }
                    };

                    timer.schedule(timerTask, 5*1000);

                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), views);
                } else {
                    // 提示
                    showDownloadPrompt(context);
                }

                break;
        }
    }

    /**
     * Draws no weather here: with the main app present it only schedules the periodic refresh,
     * otherwise it replaces the widget with the download prompt.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        if (NetworkUtils.isMainAppInstalled(context)) {
            PeriodicRefreshReceiver.scheduleRefresh(context);
        } else {
            showDownloadPrompt(context);
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Runs when the first instance is placed, then makes the same installed-app choice as
        // onUpdate.
        AnalyticsLogger.logEvent("添加桌面小部件");

        if (NetworkUtils.isMainAppInstalled(context)) {
            PeriodicRefreshReceiver.scheduleRefresh(context);
        } else {
            showDownloadPrompt(context);
        }
    }

    //当插件被窗口小部件删除时调用。
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    //  当且最后一个该Widget删除是调用该方法
    @Override
    public void onDisabled(Context context) {
        // Runs after the last instance is gone, so the client service and the periodic refresh are
        // stopped only when no widget of this kind remains.
        AnalyticsLogger.logEvent("移除桌面小部件");
        WeatherClientService.stopClientService(context);
        PeriodicRefreshReceiver.cancelRefresh(context);
        super.onDisabled(context);
    }

    /**
     * Pushes with updateAppWidget, so the whole widget is replaced. Weather and click targets
     * bound earlier are dropped, and only how_to, which opens the store page through ACTION_VIEW,
     * can be tapped.
     */
    public void showDownloadPrompt(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.weather_widget);
        remoteViews.setViewVisibility(R.id.loading_error, View.GONE);
        remoteViews.setViewVisibility(R.id.relative_backgroud, View.GONE);
        remoteViews.setViewVisibility(R.id.animation_group, View.GONE);
        remoteViews.setViewVisibility(R.id.how_to, View.VISIBLE);

        String url = "https://play.google.com/store/apps/details?id=com.brinedor.temperature.weather";
        try {
            // The event is logged when the prompt is built, not when how_to is tapped.
            AnalyticsLogger.logEvent("点击下载天气app");
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Request code 0 with FLAG_UPDATE_CURRENT makes repeated prompts reuse and update one
            // matching PendingIntent rather than add new ones.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.how_to, pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ComponentName componentName = new ComponentName(context,
                WidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(componentName, remoteViews);
    }

    public void showLoadingError(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.weather_widget);
        remoteViews.setViewVisibility(R.id.loading_error, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.relative_backgroud, View.GONE);
        remoteViews.setViewVisibility(R.id.animation_group, View.GONE);
        remoteViews.setViewVisibility(R.id.how_to, View.GONE);
        ComponentName componentName = new ComponentName(context,
                WidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(componentName, remoteViews);
    }

    /**
     * Returns with no push when the set, its WeatherModel or App's WeatherConfig is null, so the
     * widget keeps what it last showed. Otherwise it builds a full view in this order: panel
     * visibility, city and AM/PM marker, description, icon animation, current temperature, tap
     * targets, then today's max/min. It then pushes that view to all instances.
     */
    public void updateWeather(Context context, int appWidgetId, WeatherSetModel weatherSet) {
        if (weatherSet == null) {
            return;
        }
        WeatherModel weatherModel = weatherSet.getWeatherModel();
        if (weatherModel == null) {
            return;
        }
        WeatherConfig weatherConfig = App.getInstance().getWeatherConfig();
        if (weatherConfig == null) return;


        ComponentName componentName = new ComponentName(context,
                WidgetProvider.class);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.weather_widget);
        remoteViews.setViewVisibility(R.id.relative_backgroud, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.how_to, View.GONE);
        remoteViews.setViewVisibility(R.id.animation_group, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.loading_error, View.GONE);


        remoteViews.setTextViewText(R.id.city, weatherModel.getCity());
        // At 09:15 AM_PM gives AM; at 15:30 it gives PM and the else branch runs.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // AM shows time_up and hides time_down, PM the other way round.
        if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
            remoteViews.setViewVisibility(R.id.time_down, View.GONE);
            remoteViews.setViewVisibility(R.id.time_up, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.time_up, View.GONE);
            remoteViews.setViewVisibility(R.id.time_down, View.VISIBLE);
        }

        int size = context.getResources().getDimensionPixelSize(R.dimen.temp_big);
        remoteViews.setTextViewText(R.id.des, weatherModel.getWeatherDesc());
        // Clears whatever weather_widget declares in the group so the one nested icon layout added
        // next is the only child.
        remoteViews.removeAllViews(R.id.animation_group);
        RemoteViews nestView = new RemoteViews(context.getPackageName(), getLayoutForIcon(weatherModel.getWeatherIconID()));

        remoteViews.addView(R.id.animation_group, nestView);

        // Unit 0 picks getCurrentTemp, and any other value picks the Fahrenheit getter. The int
        // cast truncates toward zero, so 23.7 shows "23°" and -3.6 shows "-3°"; Locale.ENGLISH
        // keeps ASCII digits. The text is drawn into a white bitmap at temp_big pixels with the
        // FontCache.getHelveticaUltraLight face and set on the temp image.
        if (weatherConfig.getTemperatureUnit() == 0) {
            remoteViews.setImageViewBitmap(R.id.temp, TextBitmapRenderer.renderText(context, String.format(Locale.ENGLISH, "%d°", (int) weatherModel.getCurrentTemp()), FontCache.getHelveticaUltraLight(), size, Color.WHITE));
        } else {
            remoteViews.setImageViewBitmap(R.id.temp, TextBitmapRenderer.renderText(context, String.format(Locale.ENGLISH, "%d°", (int) weatherModel.getCurrentTempFah()), FontCache.getHelveticaUltraLight(), size, Color.WHITE));
        }

        // The background and refresh tap targets are set only on this path.
        bindClickIntents(context, remoteViews);

        WeatherDailyModel dailyModel = weatherSet.getDailyModel();
        if (dailyModel != null && dailyModel.getWeathers() != null) {
            List<WeatherDailyModel.WeatherDailyInfo> weatherList;
            // Keeps at most the first six days, e.g. ten entries become indices 0 to 5; subList is
            // a view of the model's list, not a copy.
            if (dailyModel.getWeathers().size() > 6) {
                weatherList = dailyModel.getWeathers().subList(0, 6);
            } else {
                weatherList = dailyModel.getWeathers();
            }
            // Only index 0 has a case, so the first day fills max_min: max 28.4 and min 17.9 in
            // unit 0 give "28°/17°". An empty list leaves max_min as the layout defines it.
            for (int i = 0; i < weatherList.size(); i++) {
                WeatherDailyModel.WeatherDailyInfo info = weatherList.get(i);
                switch (i) {
                    case 0:
                        if (weatherConfig.getTemperatureUnit() == 0) {
                            remoteViews.setTextViewText(R.id.max_min, String.format(Locale.ENGLISH, "%d°/%d°", (int) info.getTempMax(), (int) info.getTempMin()));
                        } else {
                            remoteViews.setTextViewText(R.id.max_min, String.format(Locale.ENGLISH, "%d°/%d°", (int) info.getTempMaxFah(), (int) info.getTempMinFah()));
                        }
                        break;

                }
            }
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(componentName, remoteViews);
    }

    /**
     * Ids share layouts in groups: 2 and 17 give few_clouds, 11 to 14 and 19 give rain, and 15 and
     * 18 give snow. An id outside 0 to 19, such as 20 or -1, reaches default and gets sun. Since
     * every branch assigns, the few_clouds starting value is never returned.
     */
    public static int getLayoutForIcon(int iconId) {
        int layout = R.layout.few_clouds;
        switch (iconId) {
            case 0:
                layout = R.layout.sun;
                break;
            case 1:
                layout = R.layout.night_clear;
                break;
            case 2:
            case 17:
                layout = R.layout.few_clouds;
                break;
            case 3:
                layout = R.layout.night_few_clouds;
                break;
            case 4:
            case 5:
                layout = R.layout.scattered;
                break;
            case 6:
            case 7:
                layout = R.layout.brocken_clouds;
                break;
            case 8:
            case 9:
                layout = R.layout.fog;
                break;
            case 10:
                layout = R.layout.hazy;
                break;
            case 11:
            case 12:
            case 13:
            case 14:
            case 19:
                layout = R.layout.rain;
                break;
            case 15:
            case 18:
                layout = R.layout.snow;
                break;
            case 16:
                layout = R.layout.thunderstorm;
                break;
            default:
                layout = R.layout.sun;
                break;
        }
        return layout;
    }

    /**
     * The background opens the main app's launch activity, while the refresh button starts
     * WeatherClientService with ACTION_CLICK_REFRESH through getService rather than broadcasting
     * to this provider. Both use request code 0 with FLAG_UPDATE_CURRENT, so each push updates the
     * existing PendingIntents.
     */
    private void bindClickIntents(Context context, RemoteViews remoteViews) {
        Intent in = context.getPackageManager().getLaunchIntentForPackage(WidgetUtils.TARGET_PACKAGE);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent appPendingIn = PendingIntent.getActivity(context, 0, in, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.relative_backgroud, appPendingIn);

        Intent refreshIntent = new Intent(context, WeatherClientService.class);
        refreshIntent.setAction(WidgetActions.ACTION_CLICK_REFRESH);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.refresh, pendingIntent);
    }
}
