package com.brinedor.weather.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.brinedor.weather.appwidget.WeatherRemoteService;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.widget.service.ForegroundService;
import com.brinedor.weather.widget.service.WeatherClientService;

import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * What Android and the main weather app do around this app, for the tests and the start example:
 * installing the main app, handing its provider's binder to bindService, placing widgets,
 * delivering broadcasts and running the services that the app starts.
 */
public class Host {

    public static final ComponentName PROVIDER =
            new ComponentName(WidgetUtils.TARGET_PACKAGE, WidgetUtils.SERVICE_CLASS_NAME);
    public static final ComponentName MAIN_APP_LAUNCHER =
            new ComponentName(WidgetUtils.TARGET_PACKAGE, WidgetUtils.TARGET_PACKAGE + ".MainActivity");

    public final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<WeatherClientService> client;
    private int startId;

    /**
     * Lisbon, clear sky (icon 0), 21.9 °C now; today 23.6/14.2, tomorrow 25.1/15.3.
     */
    public static WeatherSetModel sampleWeather() {
        return new WeatherSetModel(new WeatherModel("Lisbon", "Clear sky", 0, 21.9),
                new WeatherDailyModel(Arrays.asList(new WeatherDailyModel.WeatherDailyInfo(23.6, 14.2),
                        new WeatherDailyModel.WeatherDailyInfo(25.1, 15.3))));
    }

    /**
     * The main app's package, with a launcher activity.
     */
    public void installMainApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = WidgetUtils.TARGET_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(MAIN_APP_LAUNCHER);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(MAIN_APP_LAUNCHER, filter);
    }

    public void removeMainApp() {
        shadowOf(app.getPackageManager()).removePackage(WidgetUtils.TARGET_PACKAGE);
    }

    /**
     * The main app, installed, with its provider service holding the sample weather, handed to
     * bindService.
     */
    public WeatherRemoteService startProvider(int temperatureUnit) {
        installMainApp();
        WeatherRemoteService provider =
                new WeatherRemoteService(new WeatherConfig(temperatureUnit), 7, sampleWeather());
        shadowOf(app).setComponentNameAndServiceForBindService(PROVIDER, provider);
        return provider;
    }

    /**
     * Gives every media player a ten-second clip.
     */
    public static void provideMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    public int placeWidget(Class<? extends AppWidgetProvider> provider, int layout) {
        return shadowOf(AppWidgetManager.getInstance(app)).createWidget(provider, layout);
    }

    public View widgetView(int widgetId) {
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
    }

    public void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the services that the app started or stopped, as Android would: one client service gets
     * every start until it is stopped.
     */
    public void runServices() {
        idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (name.equals(WeatherClientService.class.getName())) {
                if (client == null) {
                    client = Robolectric.buildService(WeatherClientService.class, intent).create();
                }
                client.withIntent(intent).startCommand(0, ++startId);
            } else if (name.equals(ForegroundService.class.getName())) {
                Robolectric.buildService(ForegroundService.class, intent).create().startCommand(0, 1);
            }
            idle();
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            if (client != null && intent.getComponent().getClassName().equals(WeatherClientService.class.getName())) {
                client.destroy();
                client = null;
            }
        }
        idle();
    }

    public WeatherClientService clientService() {
        return client == null ? null : client.get();
    }
}
