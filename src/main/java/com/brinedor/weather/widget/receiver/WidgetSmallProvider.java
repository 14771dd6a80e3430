/*
 * Drives the small weather widget with the same flow as WidgetProvider, but with its own layouts
 * and ids. It uses weather_widget_small, the *_small views, the _small icon layouts,
 * ACTION_CLICK_REFRESH_SMALL for the refresh button, and widget_sp with the
 * FontCache.getRobotoLight face for the temperature. onReceive routes weather pushes, main-app
 * install and removal, and taps. Lifecycle callbacks either schedule PeriodicRefreshReceiver's
 * refresh or show the download prompt, and they stop the service and cancel the schedule after the
 * last instance is removed. Each push goes to all instances of this provider by ComponentName and
 * leaves the large widget untouched.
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
 * Holds no fields; what it shows lives in the pushed RemoteViews and in App's WeatherConfig.
 */
public class WidgetSmallProvider extends AppWidgetProvider {
    @Override
    public void onReceive(final Context context, Intent intent) {
        // super.onReceive first lets AppWidgetProvider turn the system widget broadcasts into the
        // lifecycle callbacks below before the custom actions are matched.
        super.onReceive(context, intent);
        String action = intent.getAction();

        switch (action) {
            case WidgetActions.ACTION_UPDATE_WEATHER:
                // A missing "INTENT_KEY_DATA" extra gives null, and updateWeather then returns
                // without pushing.
                WeatherSetModel weatherSet = intent.getParcelableExtra("INTENT_KEY_DATA");
                updateWeather(context, -1, weatherSet);
                break;
            case WidgetActions.ACTION_INSTALLED_MAINAPP:
                AnalyticsLogger.logEvent("成功下载天气app");
                // After the main app is installed, only the loading-error panel shows until a
                // weather push hides it.
                showLoadingError(context);
                break;
            case WidgetActions.ACTION_REMOVE_MAINAPP:
                AnalyticsLogger.logEvent("卸载天气app");
                showDownloadPrompt(context);
                break;
            case WidgetActions.ACTION_CLICK_WIDGET:
                try {
                    // Launches the main app from a receiver Context, which needs NEW_TASK;
                    // CLEAR_TOP with SINGLE_TOP reuses a running instance. A package without a
                    // launch intent ends in the catch, and the tap has no effect.
                    Intent in = context.getPackageManager().getLaunchIntentForPackage(WidgetUtils.TARGET_PACKAGE);
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Matches only the small widget's refresh action, and this branch updates only
            // WidgetSmallProvider instances, so the large widget's button is not changed.
            case WidgetActions.ACTION_CLICK_REFRESH_SMALL:
                if (NetworkUtils.isMainAppInstalled(context)) {
                    // Carries visibility changes only. Applied by the partial update below, it
                    // hides refresh_small and shows progress_small without redrawing the weather.
                    RemoteViews views = new RemoteViews(context.getPackageName(),
                            R.layout.weather_widget_small);
                    ComponentName componentName = new ComponentName(context,
                            WidgetSmallProvider.class);
                    views.setViewVisibility(R.id.refresh_small, View.GONE);
                    views.setViewVisibility(R.id.progress_small, View.VISIBLE);
                    // Requested before the spinner is shown; the spinner ends on the timer, not
                    // when new data arrives.
                    PeriodicRefreshReceiver.scheduleRefresh(context);
                    // Restore the refresh button after five seconds
                    final Timer timer = new Timer();
                    // One-shot task on the Timer's own thread: after 5 000 ms it sends the
                    // opposite visibility pair as a partial update and cancels the Timer so its
                    // thread ends.
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            RemoteViews views = new RemoteViews(context.getPackageName(),
                                    R.layout.weather_widget_small);
                            ComponentName componentName = new ComponentName(context,
                                    WidgetSmallProvider.class);

                            views.setViewVisibility(R.id.refresh_small, View.VISIBLE);
                            views.setViewVisibility(R.id.progress_small, View.GONE);

                            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                            appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), views);
                            timer.cancel();
                        }
                    };

                    timer.schedule(timerTask, 5 * 1000);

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
     * System update requests only schedule the refresh when the main app is present; otherwise the
     * whole widget is swapped for the download prompt.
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
        // Placing the first small instance logs its own event, then follows the same installed-app
        // choice as onUpdate.
        AnalyticsLogger.logEvent("添加桌面小部件4*1");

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
        AnalyticsLogger.logEvent("移除桌面小部件4*1");
        // After the last small instance is removed, the client service is stopped and the periodic
        // refresh is cancelled.
        WeatherClientService.stopClientService(context);
        PeriodicRefreshReceiver.cancelRefresh(context);
        super.onDisabled(context);
    }

    /**
     * A full replacement by updateAppWidget: the weather, animation and error panels are hidden,
     * any tap targets from an earlier weather push are lost, and how_to_small opens the store page
     * with ACTION_VIEW.
     */
    public void showDownloadPrompt(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.weather_widget_small);
        remoteViews.setViewVisibility(R.id.loading_error_small, View.GONE);
        remoteViews.setViewVisibility(R.id.relative_small, View.GONE);
        remoteViews.setViewVisibility(R.id.animation_group_small, View.GONE);
        remoteViews.setViewVisibility(R.id.how_to_small, View.VISIBLE);

        String url = "https://play.google.com/store/apps/details?id=com.brinedor.temperature.weather";
        try {
            // Logged while the prompt is built, before any tap on how_to_small.
            AnalyticsLogger.logEvent("点击下载天气app");
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Request code 0 plus FLAG_UPDATE_CURRENT makes later prompts update the same
            // PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.how_to_small, pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ComponentName componentName = new ComponentName(context,
                WidgetSmallProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(componentName, remoteViews);
    }

    /**
     * Shows the error panel only; updateWeather sets loading_error_small back to GONE on the next
     * successful push.
     */
    public void showLoadingError(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.weather_widget_small);
        remoteViews.setViewVisibility(R.id.loading_error_small, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.relative_small, View.GONE);
        remoteViews.setViewVisibility(R.id.how_to_small, View.GONE);
        remoteViews.setViewVisibility(R.id.animation_group_small, View.GONE);
        ComponentName componentName = new ComponentName(context,
                WidgetSmallProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(componentName, remoteViews);
    }

    /**
     * Does nothing when the set, its WeatherModel or App's WeatherConfig is null, leaving the last
     * view on screen. Otherwise it fills panel visibility, city, AM/PM marker, icon animation,
     * temperature, tap targets and today's range into one fresh RemoteViews, and replaces each
     * small instance with it. Unlike WidgetProvider, it sets no description text.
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
                WidgetSmallProvider.class);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.weather_widget_small);
        remoteViews.setViewVisibility(R.id.how_to_small, View.GONE);
        remoteViews.setViewVisibility(R.id.relative_small, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.loading_error_small, View.GONE);
        remoteViews.setViewVisibility(R.id.animation_group_small, View.VISIBLE);
        remoteViews.setTextViewText(R.id.city_small, weatherModel.getCity());

        // Read in the default time zone; e.g. 07:40 gives AM and 19:05 gives PM.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        // Morning shows time_up_small and hides time_down_small, afternoon the other way round.
        if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
            remoteViews.setViewVisibility(R.id.time_down_small, View.GONE);
            remoteViews.setViewVisibility(R.id.time_up_small, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.time_up_small, View.GONE);
            remoteViews.setViewVisibility(R.id.time_down_small, View.VISIBLE);
        }

        // Empties the group from the layout before adding the single nested icon layout, so that
        // layout is the only child.
        remoteViews.removeAllViews(R.id.animation_group_small);
        RemoteViews nestView = new RemoteViews(context.getPackageName(), getLayoutForIcon(weatherModel.getWeatherIconID()));
        remoteViews.addView(R.id.animation_group_small, nestView);

        // widget_sp in pixels sets the rendered text size; the temperature is an image drawn in
        // white.
        int size = context.getResources().getDimensionPixelSize(R.dimen.widget_sp);
        // Unit 0 reads getCurrentTemp, and other values read getCurrentTempFah. The int cast drops
        // the fraction toward zero, so 71.9 shows "71°" and -0.5 shows "0°".
        if (weatherConfig.getTemperatureUnit() == 0) {
            remoteViews.setImageViewBitmap(R.id.temp_small, TextBitmapRenderer.renderText(context, String.format(Locale.ENGLISH, "%d°", (int) weatherModel.getCurrentTemp()), FontCache.getRobotoLight(), size, Color.WHITE));

        } else {
            remoteViews.setImageViewBitmap(R.id.temp_small, TextBitmapRenderer.renderText(context, String.format(Locale.ENGLISH, "%d°", (int) weatherModel.getCurrentTempFah()), FontCache.getRobotoLight(), size, Color.WHITE));
        }

        // Tap targets for relative_small and refresh_small exist only once this path has run.
        bindClickIntents(context, remoteViews);

        WeatherDailyModel dailyModel = weatherSet.getDailyModel();
        if (dailyModel != null && dailyModel.getWeathers() != null) {
            List<WeatherDailyModel.WeatherDailyInfo> weatherList;
            // Trims to the first six days; a list of eight keeps indices 0 to 5 as a view of the
            // original list.
            if (dailyModel.getWeathers().size() > 6) {
                weatherList = dailyModel.getWeathers().subList(0, 6);
            } else {
                weatherList = dailyModel.getWeathers();
            }
            // Only i == 0 has a case, so today's entry alone sets max_min_small; e.g. max 12.6 and
            // min 4.2 give "12°/4°". With no entries, the layout's text stays.
            for (int i = 0; i < weatherList.size(); i++) {
                WeatherDailyModel.WeatherDailyInfo info = weatherList.get(i);
                switch (i) {
                    case 0:
                        if (weatherConfig.getTemperatureUnit() == 0) {
                            remoteViews.setTextViewText(R.id.max_min_small, String.format(Locale.ENGLISH, "%d°/%d°", (int) info.getTempMax(), (int) info.getTempMin()));
                        } else {
                            remoteViews.setTextViewText(R.id.max_min_small, String.format(Locale.ENGLISH, "%d°/%d°", (int) info.getTempMaxFah(), (int) info.getTempMinFah()));
                        }
                        break;
                }
            }
        }


        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(componentName, remoteViews);
    }


    /**
     * Uses the same id grouping as WidgetProvider.getLayoutForIcon but returns the _small layouts.
     * For example, 8 or 9 give fog_small, 16 gives thunderstorm_small, and an unlisted id such as
     * 25 gets sun_small from default. The few_clouds_small start value is overwritten on every
     * path. It is an instance method here, so it needs a provider object.
     */
    public int getLayoutForIcon(int iconId) {
        int layout = R.layout.few_clouds_small;
        switch (iconId) {
            case 0:
                layout = R.layout.sun_small;
                break;
            case 1:
                layout = R.layout.night_clear_small;
                break;
            case 2:
            case 17:
                layout = R.layout.few_clouds_small;
                break;
            case 3:
                layout = R.layout.night_few_clouds_small;
                break;
            case 4:
            case 5:
                layout = R.layout.scattered_small;
                break;
            case 6:
            case 7:
                layout = R.layout.brocken_clouds_small;
                break;
            case 8:
            case 9:
                layout = R.layout.fog_small;
                break;
            case 10:
                layout = R.layout.hazy_small;
                break;
            case 11:
            case 12:
            case 13:
            case 14:
            case 19:
                layout = R.layout.rain_small;
                break;
            case 15:
            case 18:
                layout = R.layout.snow_small;
                break;
            case 16:
                layout = R.layout.thunderstorm_small;
                break;
            default:
                layout = R.layout.sun_small;
                break;
        }
        return layout;
    }

    /**
     * Background taps start the main app; refresh_small starts WeatherClientService with
     * ACTION_CLICK_REFRESH_SMALL. Both PendingIntents use request code 0 and FLAG_UPDATE_CURRENT.
     * Intent equality includes the action, so this refresh PendingIntent stays distinct from the
     * one WidgetProvider binds with ACTION_CLICK_REFRESH.
     */
    private void bindClickIntents(Context context, RemoteViews remoteViews) {
        Intent in = context.getPackageManager().getLaunchIntentForPackage(WidgetUtils.TARGET_PACKAGE);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent appPendingIn = PendingIntent.getActivity(context, 0, in, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.relative_small, appPendingIn);

        Intent refreshIntent = new Intent(context, WeatherClientService.class);
        refreshIntent.setAction(WidgetActions.ACTION_CLICK_REFRESH_SMALL);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.refresh_small, pendingIntent);
    }
}
