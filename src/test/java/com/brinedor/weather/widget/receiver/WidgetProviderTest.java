/*
 * Places one large and one small widget before each test, with no main app installed, and drives
 * the two providers through the view tree Host keeps for each widget id. The tests cover the
 * download prompt and its store link, and weather pushed from the provider in either temperature
 * unit. They also cover the icon layouts, install and removal broadcasts, the swap between the
 * refresh button and the progress indicator, taps that launch the main app, and teardown when the
 * last widget is disabled. Views are looked up in each widget's current tree, so every check reads
 * what the home screen would display.
 */
package com.brinedor.weather.widget.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.weather.widget.Host;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.WidgetActions;
import com.brinedor.weather.widget.service.WeatherClientService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {

    /**
     * MainActivityTest expects the same address from its download button.
     */
    private static final String STORE_PAGE =
            "https://play.google.com/store/apps/details?id=com.brinedor.temperature.weather";

    private final Host host = new Host();
    /**
     * These widget ids come from placeWidgets and select each widget's view tree.
     */
    private int large;
    private int small;

    @Before
    public void placeWidgets() {
        large = host.placeWidget(WidgetProvider.class, R.layout.weather_widget);
        small = host.placeWidget(WidgetSmallProvider.class, R.layout.weather_widget_small);
    }

    private View view(int widget, int id) {
        return host.widgetView(widget).findViewById(id);
    }

    private String text(int widget, int id) {
        return ((TextView) view(widget, id)).getText().toString();
    }

    /**
     * Background colours tell the icon layouts apart, so the cast requires a plain colour
     * background.
     */
    private int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private int iconColour(int layout) {
        // Inflating the icon layout on its own gives the colour to expect without writing it into
        // the test.
        return background(LayoutInflater.from(host.app).inflate(layout, null));
    }

    /**
     * The first id must be VISIBLE and each further id GONE; INVISIBLE counts as a failure.
     */
    private void assertVisible(int widget, int visible, int... hidden) {
        assertEquals(View.VISIBLE, view(widget, visible).getVisibility());
        for (int id : hidden) {
            assertEquals(View.GONE, view(widget, id).getVisibility());
        }
    }

    private void assertStorePageOpened() {
        // Each call consumes the next started activity, so repeated calls check repeated launches
        // in order.
        Intent started = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(STORE_PAGE, started.getDataString());
    }

    private void assertMainAppLaunched() {
        Intent started = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Host.MAIN_APP_LAUNCHER, started.getComponent());
    }

    private void pushWeather(int temperatureUnit) {
        // The argument is the provider's temperature unit: 0 gives Celsius and 1 gives Fahrenheit,
        // as the two weather tests expect. The client service is then asked for weather and run,
        // so the result reaches both widgets.
        host.startProvider(temperatureUnit);
        WeatherClientService.startClientWithAction(host.app, WeatherClientService.ACTION_REQUEST_WEATHER_DATA);
        host.runServices();
    }

    @Test
    public void placingWithoutMainAppShowsPromptThatOpensStorePage() {
        // Without the main app only the prompt shows, while the weather, icons and error view stay
        // hidden.
        assertVisible(large, R.id.how_to, R.id.relative_backgroud, R.id.animation_group, R.id.loading_error);
        assertVisible(small, R.id.how_to_small, R.id.relative_small, R.id.animation_group_small, R.id.loading_error_small);

        view(large, R.id.how_to).performClick();
        assertStorePageOpened();
        view(small, R.id.how_to_small).performClick();
        assertStorePageOpened();
    }

    @Test
    public void placingWithMainAppSchedulesRefresh() {
        host.installMainApp();
        // A second small widget added after the install must trigger one request and leave a
        // single alarm.
        host.placeWidget(WidgetSmallProvider.class, R.layout.weather_widget_small);

        Intent request = shadowOf(host.app).getNextStartedService();
        assertEquals(WeatherClientService.ACTION_REQUEST_WEATHER_DATA, request.getAction());
        AlarmManager alarms = (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void weatherShowsOnBothWidgetsInCelsius() {
        pushWeather(0);

        assertVisible(large, R.id.relative_backgroud, R.id.how_to, R.id.loading_error);
        assertEquals("Lisbon", text(large, R.id.city));
        assertEquals("Clear sky", text(large, R.id.des));
        // assertSampleWeather gives day 0 as 23.6 and 14.2, and these show as 23°/14°, so the
        // fraction is dropped, not rounded.
        assertEquals("23°/14°", text(large, R.id.max_min));
        ViewGroup icons = (ViewGroup) view(large, R.id.animation_group);
        // Exactly one icon layout is added, and it is identified by its background colour.
        assertEquals(1, icons.getChildCount());
        assertEquals(iconColour(R.layout.sun), background(icons.getChildAt(0)));
        ImageView temp = (ImageView) view(large, R.id.temp);
        assertTrue(((BitmapDrawable) temp.getDrawable()).getBitmap().getWidth() > 1);
        boolean am = view(large, R.id.time_up).getVisibility() == View.VISIBLE;
        // Which of time_up and time_down shows depends on the clock when the test runs, so the
        // check only requires exactly one of them to be visible.
        assertEquals(am ? View.GONE : View.VISIBLE, view(large, R.id.time_down).getVisibility());

        assertVisible(small, R.id.relative_small, R.id.how_to_small, R.id.loading_error_small);
        assertEquals("Lisbon", text(small, R.id.city_small));
        assertEquals("23°/14°", text(small, R.id.max_min_small));
        ViewGroup smallIcons = (ViewGroup) view(small, R.id.animation_group_small);
        assertEquals(iconColour(R.layout.sun_small), background(smallIcons.getChildAt(0)));
        assertNotNull(((ImageView) view(small, R.id.temp_small)).getDrawable());
    }

    @Test
    public void weatherShowsInFahrenheitForOtherUnits() {
        pushWeather(1);

        // 23.6 °C is 74.48 °F and 14.2 °C is 57.56 °F, which match 74°/57° with the fraction
        // dropped.
        assertEquals("74°/57°", text(large, R.id.max_min));
        assertEquals("74°/57°", text(small, R.id.max_min_small));
    }

    @Test
    public void iconIdsMapToTheirLayouts() {
        // WidgetProvider maps icon ids through a static method, while WidgetSmallProvider's
        // mapping is called on an instance and maps -1 to the small sun layout.
        assertEquals(R.layout.rain, WidgetProvider.getLayoutForIcon(19));
        assertEquals(R.layout.few_clouds, WidgetProvider.getLayoutForIcon(17));
        assertEquals(R.layout.sun, WidgetProvider.getLayoutForIcon(42));
        WidgetSmallProvider smallProvider = new WidgetSmallProvider();
        assertEquals(R.layout.snow_small, smallProvider.getLayoutForIcon(18));
        assertEquals(R.layout.sun_small, smallProvider.getLayoutForIcon(-1));
    }

    @Test
    public void mainAppInstalledShowsErrorViewAndRemovedShowsPrompt() {
        // Installed with no weather yet, both widgets show the error view; removal brings the
        // prompt back and hides the error view.
        host.broadcast(new Intent(WidgetActions.ACTION_INSTALLED_MAINAPP));
        assertVisible(large, R.id.loading_error, R.id.relative_backgroud, R.id.animation_group, R.id.how_to);
        assertVisible(small, R.id.loading_error_small, R.id.relative_small, R.id.animation_group_small, R.id.how_to_small);

        host.broadcast(new Intent(WidgetActions.ACTION_REMOVE_MAINAPP));
        assertVisible(large, R.id.how_to, R.id.loading_error);
        assertVisible(small, R.id.how_to_small, R.id.loading_error_small);
    }

    @Test
    public void refreshTapShowsProgressOnItsWidgetThenTheButtonAgain() throws InterruptedException {
        pushWeather(0);
        // Only the tapped widget swaps its refresh button for progress, and the large one keeps
        // its button.
        view(small, R.id.refresh_small).performClick();
        host.runServices();
        assertVisible(small, R.id.progress_small, R.id.refresh_small);
        assertVisible(large, R.id.refresh, R.id.progress);

        view(large, R.id.refresh).performClick();
        host.runServices();
        assertVisible(large, R.id.progress, R.id.refresh);
        // Redrawn from what the home screen holds, before and after the button returns, the
        // widgets still show the weather and their tap targets.
        host.broadcast(new Intent(WidgetActions.ACTION_CLICK_REFRESH));
        shadowOf(AppWidgetManager.getInstance(host.app)).reconstructWidgetViewAsIfPhoneWasRotated(large);
        assertEquals("Lisbon", text(large, R.id.city));

        // Six seconds of real time pass, after which both widgets must show the refresh button
        // again.
        Thread.sleep(6000);
        assertVisible(large, R.id.refresh, R.id.progress);
        assertVisible(small, R.id.refresh_small, R.id.progress_small);
        // Rebuilt after the wait, the small widget must still show the weather and open the main
        // app when tapped.
        shadowOf(AppWidgetManager.getInstance(host.app)).reconstructWidgetViewAsIfPhoneWasRotated(small);
        assertEquals("Lisbon", text(small, R.id.city_small));
        view(small, R.id.relative_small).performClick();
        assertMainAppLaunched();
    }

    @Test
    public void widgetTapLaunchesMainApp() {
        pushWeather(0);
        view(large, R.id.relative_backgroud).performClick();
        assertMainAppLaunched();
        view(small, R.id.relative_small).performClick();
        assertMainAppLaunched();

        host.broadcast(new Intent(WidgetActions.ACTION_CLICK_WIDGET));
        // One ACTION_CLICK_WIDGET broadcast must start the main app twice, so both checks consume
        // a launch.
        assertMainAppLaunched();
        assertMainAppLaunched();
    }

    @Test
    public void removingLastWidgetStopsServiceAndCancelsAlarm() {
        host.startProvider(0);
        // This adds a second large widget beside the one from placeWidgets; with the provider
        // started, running services brings up the client service and its alarm.
        host.placeWidget(WidgetProvider.class, R.layout.weather_widget);
        host.runServices();
        assertNotNull(host.clientService());
        AlarmManager alarms = (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // The disabled broadcast is handed straight to a new WidgetProvider; afterwards the client
        // service must be gone and no alarm may remain.
        new WidgetProvider().onReceive(host.app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        host.runServices();

        assertNull(host.clientService());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }
}
