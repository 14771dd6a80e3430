/*
 * Drives each way the app refreshes weather: scheduleRefresh and its alarm, boot, regained
 * connectivity, screen on, and a package being installed or removed. Each test checks whether a
 * weather request reached the client service, or whether ACTION_CLICK_REFRESH was broadcast
 * instead when the main app is missing. weatherRequested and broadcast both consume what they
 * read, so each assertion sees only what happened since the previous call. Throttled triggers are
 * tested by using lastRefreshAgo to write a past timestamp under the receiver's preference key.
 */
package com.brinedor.weather.widget.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;

import com.brinedor.weather.widget.Host;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.WidgetActions;
import com.brinedor.weather.widget.WidgetUtils;
import com.brinedor.weather.widget.service.WeatherClientService;
import com.brinedor.weather.widget.util.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class RefreshTriggersTest {

    private final Host host = new Host();
    /**
     * This shadow of the app's alarm service lets tests count, inspect and fire the scheduled
     * alarms.
     */
    private final ShadowAlarmManager alarms =
            shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));

    /**
     * Whether the app asked the client service for weather since the last call.
     */
    private boolean weatherRequested() {
        boolean requested = false;
        Intent intent;
        // Drains the whole started-service queue, even after a match, so a second call with no new
        // work returns false.
        while ((intent = shadowOf(host.app).getNextStartedService()) != null) {
            requested |= WeatherClientService.ACTION_REQUEST_WEATHER_DATA.equals(intent.getAction());
        }
        return requested;
    }

    /**
     * Whether the app broadcast that action since the last call.
     */
    private boolean broadcast(String action) {
        boolean sent = false;
        for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
            sent |= action.equals(intent.getAction());
        }
        // Clearing after reading makes each call cover only broadcasts sent since the last call,
        // so a test can discard earlier ones by calling it and ignoring the result.
        shadowOf(host.app).clearBroadcastIntents();
        return sent;
    }

    private void setConnected(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline; otherwise a connected Wi-Fi network is set.
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
        // Changing the shadow reaches no receiver by itself, so CONNECTIVITY_ACTION is broadcast
        // for the receivers to pick up the new state.
        host.broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void scheduleRefreshRequestsNowAndLeavesOneHalfHourAlarm() {
        PeriodicRefreshReceiver.scheduleRefresh(host.app);
        // Calling twice must still leave exactly one alarm, so a repeated schedule does not add a
        // second one.
        PeriodicRefreshReceiver.scheduleRefresh(host.app);

        assertTrue(weatherRequested());
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.getIntervalMs());
        // The alarm fires at WeatherClientService with periodicAlarmAction, not at a receiver
        // directly.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(WeatherClientService.class.getName(), fired.getComponent().getClassName());
        assertEquals(PeriodicRefreshReceiver.periodicAlarmAction, fired.getAction());

        PeriodicRefreshReceiver.cancelRefresh(host.app);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void alarmGoesThroughServiceAndReceiverToTheWidget() {
        host.startProvider(0);
        int widget = host.placeWidget(WidgetProvider.class, R.layout.weather_widget);
        host.runServices();
        // Once installed but before any weather arrives, the large widget hides its weather
        // container, so the VISIBLE check later shows that the alarm's refresh reached it.
        host.broadcast(new Intent(WidgetActions.ACTION_INSTALLED_MAINAPP));
        assertEquals(View.GONE, host.widgetView(widget).findViewById(R.id.relative_backgroud).getVisibility());

        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        host.runServices();

        // The fired alarm must come back out of the service as a periodicAlarmAction broadcast,
        // and the widget must show weather.
        assertTrue(broadcast(PeriodicRefreshReceiver.periodicAlarmAction));
        assertEquals(View.VISIBLE, host.widgetView(widget).findViewById(R.id.relative_backgroud).getVisibility());
    }

    @Test
    public void offlineAlarmAsksForNothing() {
        // With no active network the alarm asks for nothing, while the same broadcast once
        // connected does send a request.
        setConnected(false);
        host.broadcast(new Intent(PeriodicRefreshReceiver.periodicAlarmAction));
        assertFalse(weatherRequested());

        setConnected(true);
        host.broadcast(new Intent(PeriodicRefreshReceiver.periodicAlarmAction));
        assertTrue(weatherRequested());
    }

    @Test
    public void bootSchedulesRefreshOrAsksForRefreshTap() {
        host.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Without the main app, boot sends ACTION_CLICK_REFRESH and requests no weather; after
        // install, boot requests weather and leaves one alarm.
        assertTrue(broadcast(WidgetActions.ACTION_CLICK_REFRESH));
        assertFalse(weatherRequested());

        host.installMainApp();
        host.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(weatherRequested());
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    /**
     * Stores a last refresh that many milliseconds ago, as the receiver would have.
     */
    private void lastRefreshAgo(String key, long millis) {
        // With System.currentTimeMillis, a millis value of 1,799,000 stores a refresh one second
        // short of half an hour ago.
        PrefsUtils.putLong(host.app, key, System.currentTimeMillis() - millis);
    }

    @Test
    public void regainedConnectionRefreshesAtMostEveryHalfHour() {
        host.installMainApp();
        setConnected(false);
        // Losing and then regaining the connection sends a request, but a second connected
        // broadcast straight after sends none.
        setConnected(true);
        assertTrue(weatherRequested());
        setConnected(true);
        assertFalse(weatherRequested());

        // 30 * 60 * 1000 - 1000 is 1,799,000 ms, one second under half an hour, so no request is
        // made; at exactly 1,800,000 ms a request goes out, so the limit is inclusive.
        lastRefreshAgo("connective_state", 30 * 60 * 1000 - 1000);
        setConnected(false);
        setConnected(true);
        assertFalse(weatherRequested());

        lastRefreshAgo("connective_state", 30 * 60 * 1000);
        setConnected(false);
        setConnected(true);
        assertTrue(weatherRequested());

        host.removeMainApp();
        lastRefreshAgo("connective_state", 30 * 60 * 1000);
        setConnected(false);
        // Discards older broadcasts, so the check below sees only the one caused by regaining the
        // connection without the main app.
        broadcast(WidgetActions.ACTION_CLICK_REFRESH);
        setConnected(true);
        assertTrue(broadcast(WidgetActions.ACTION_CLICK_REFRESH));
    }

    @Test
    public void screenOnRefreshesAtMostEveryTenMinutes() {
        // Screen broadcasts need the running client service, because WeatherClientServiceTest
        // expects the ScreenListenerReceiver to be gone once that service stops.
        host.startProvider(0);
        WeatherClientService.startClientService(host.app);
        host.runServices();

        host.broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(weatherRequested());
        // 599,000 ms since the last screen-on refresh is too soon, and exactly 600,000 ms is
        // enough; even then only a screen-on broadcast acts on it, and the screen-off below must
        // ask for nothing.
        lastRefreshAgo("screen_on", 10 * 60 * 1000 - 1000);
        host.broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertFalse(weatherRequested());
        lastRefreshAgo("screen_on", 10 * 60 * 1000);
        host.broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertFalse(weatherRequested());
        host.broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(weatherRequested());

        host.removeMainApp();
        lastRefreshAgo("screen_on", 10 * 60 * 1000);
        broadcast(WidgetActions.ACTION_CLICK_REFRESH);
        host.broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(broadcast(WidgetActions.ACTION_CLICK_REFRESH));
    }

    /**
     * Robolectric matches manifest receivers by action alone, so a package broadcast, whose
     * filter needs the package scheme, is handed to the receiver as Android would.
     */
    private void packageChanged(String action, String packageUri) {
        new InstallationReceiver().onReceive(host.app, new Intent(action, Uri.parse(packageUri)));
        Host.idle();
    }

    @Test
    public void mainAppInstalledOrRemovedIsPassedOn() {
        // Another package's install or removal must produce no broadcast, no started activity and
        // no request.
        packageChanged(Intent.ACTION_PACKAGE_ADDED, "package:com.example.other");
        packageChanged(Intent.ACTION_PACKAGE_REMOVED, "package:com.example.other");
        assertTrue(shadowOf(host.app).getBroadcastIntents().isEmpty());
        assertNull(shadowOf(host.app).getNextStartedActivity());
        assertFalse(weatherRequested());

        // The main app is installed before its PACKAGE_ADDED arrives, as on a device, and removed
        // before its PACKAGE_REMOVED.
        host.installMainApp();
        packageChanged(Intent.ACTION_PACKAGE_ADDED, WidgetUtils.TARGET_PACKAGE_URI);
        assertTrue(broadcast(WidgetActions.ACTION_INSTALLED_MAINAPP));
        // Besides the broadcast, the install opens the main app through its launcher component and
        // asks for weather.
        assertEquals(Host.MAIN_APP_LAUNCHER, shadowOf(host.app).getNextStartedActivity().getComponent());
        assertTrue(weatherRequested());

        host.removeMainApp();
        packageChanged(Intent.ACTION_PACKAGE_REMOVED, WidgetUtils.TARGET_PACKAGE_URI);
        assertTrue(broadcast(WidgetActions.ACTION_REMOVE_MAINAPP));
    }

    @Test
    public void anyWidgetPlacedCountsLargeWidgetsOnly() {
        // Only WidgetProvider widgets count, so a placed small widget leaves the result false.
        assertFalse(WidgetUtils.isAnyWidgetPlaced());
        host.placeWidget(WidgetSmallProvider.class, R.layout.weather_widget_small);
        assertFalse(WidgetUtils.isAnyWidgetPlaced());
        host.placeWidget(WidgetProvider.class, R.layout.weather_widget);
        assertTrue(WidgetUtils.isAnyWidgetPlaced());
    }
}
