/*
 * Starts WeatherClientService against a provider set up through Host and checks how the client
 * works with it. This covers the foreground notification, joining as a listener, and storing the
 * config and minimum version. It also covers broadcasting weather as ACTION_UPDATE_WEATHER,
 * reacting to config changes according to their code, retrying a request made before binding
 * succeeds, and leaving the provider on destroy. weatherBroadcasts returns every such broadcast
 * sent so far without clearing any, so tests compare counts before and after a step.
 */
package com.brinedor.weather.widget.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.os.Parcel;

import com.brinedor.weather.appwidget.WeatherRemoteService;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.ipc.service.IWeatherProviderService;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.Host;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.WidgetActions;
import com.brinedor.weather.widget.receiver.ScreenListenerReceiver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class WeatherClientServiceTest {

    private final Host host = new Host();

    /**
     * Host.sampleWeather, field by field.
     */
    public static void assertSampleWeather(WeatherSetModel weather) {
        WeatherModel now = weather.getWeatherModel();
        assertEquals("Lisbon", now.getCity());
        assertEquals("Clear sky", now.getWeatherDesc());
        assertEquals(0, now.getWeatherIconID());
        assertEquals(21.9, now.getCurrentTemp(), 1e-9);
        // 21.9 × 9 / 5 + 32 is 71.42, so the Celsius and Fahrenheit fields must agree.
        assertEquals(71.42, now.getCurrentTempFah(), 1e-9);
        List<WeatherDailyModel.WeatherDailyInfo> days = weather.getDailyModel().getWeathers();
        assertEquals(2, days.size());
        assertEquals(23.6, days.get(0).getTempMax(), 1e-9);
        assertEquals(14.2, days.get(0).getTempMin(), 1e-9);
        assertEquals(77.18, days.get(1).getTempMaxFah(), 1e-9);
        assertEquals(59.54, days.get(1).getTempMinFah(), 1e-9);
    }

    private List<WeatherSetModel> weatherBroadcasts() {
        List<WeatherSetModel> sent = new ArrayList<WeatherSetModel>();
        for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
            if (WidgetActions.ACTION_UPDATE_WEATHER.equals(intent.getAction())) {
                // The weather model is carried in the "INTENT_KEY_DATA" extra.
                sent.add(intent.<WeatherSetModel>getParcelableExtra("INTENT_KEY_DATA"));
            }
        }
        return sent;
    }

    private WeatherClientService startClient() {
        WeatherClientService.startClientWithAction(host.app, WeatherClientService.ACTION_REQUEST_WEATHER_DATA);
        host.runServices();
        // clientService is read only after runServices, once the started service exists.
        return host.clientService();
    }

    @Test
    public void clientRunsInForegroundAndBroadcastsProviderWeather() {
        WeatherRemoteService provider = host.startProvider(1);
        WeatherClientService client = startClient();

        assertEquals(R.mipmap.ic_launcher, shadowOf(client).getLastForegroundNotification().getSmallIcon().getResId());
        assertTrue(provider.hasListener(App.getInstance().getBinder()));
        // startProvider(1) gave the provider temperature unit 1, and the client must have stored
        // it from the provider's config.
        assertEquals(1, App.getInstance().getWeatherConfig().getTemperatureUnit());
        assertEquals(7, App.getInstance().getSupportMiniVersion());

        List<WeatherSetModel> sent = weatherBroadcasts();
        // A single start must produce exactly two weather broadcasts.
        assertEquals(2, sent.size());
        // Writing the model to a Parcel and reading it back must keep every field that
        // assertSampleWeather checks.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(sent.get(0), 0);
        parcel.setDataPosition(0);
        assertSampleWeather(parcel.readParcelable(WeatherSetModel.class.getClassLoader()));
        parcel.recycle();
    }

    @Test
    public void configChangeStoresConfigOrRequestsAgain() throws Exception {
        WeatherRemoteService provider = host.startProvider(0);
        startClient();
        int sent = weatherBroadcasts().size();

        // Code 0 stores the new config and broadcasts again; code 2 keeps the stored unit but
        // still broadcasts; code 5 does neither.
        provider.changeConfig(new WeatherConfig(1), 0);
        Host.idle();
        assertEquals(1, App.getInstance().getWeatherConfig().getTemperatureUnit());
        assertEquals(sent + 1, weatherBroadcasts().size());

        provider.changeConfig(new WeatherConfig(0), 2);
        Host.idle();
        assertEquals(1, App.getInstance().getWeatherConfig().getTemperatureUnit());
        assertEquals(sent + 2, weatherBroadcasts().size());

        provider.changeConfig(new WeatherConfig(0), 5);
        Host.idle();
        assertEquals(sent + 2, weatherBroadcasts().size());

        // The provider goes away while a config change is still queued: the request waits for it.
        provider.changeConfig(new WeatherConfig(0), 2);
        for (ServiceConnection connection : shadowOf(host.app).getBoundServiceConnections()) {
            connection.onServiceDisconnected(Host.PROVIDER);
        }
        // 3000 ms matches the retry delay checked in
        // requestBeforeConnectionIsRetriedAfterThreeSeconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(sent + 3, weatherBroadcasts().size());
    }

    @Test
    public void requestBeforeConnectionIsRetriedAfterThreeSeconds() {
        host.startProvider(0);
        // Binding to the provider's action fails, so the first request finds no connection and
        // nothing is broadcast.
        shadowOf(host.app).declareActionUnbindable(IWeatherProviderService.class.getName());
        startClient();
        assertTrue(weatherBroadcasts().isEmpty());

        // The main app's provider comes up.
        shadowOf(ActivityThread.currentActivityThread().getInstrumentation()).getUnbindableActions().clear();
        // At 2999 ms nothing has been sent, and one more millisecond brings the retry at exactly
        // 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
        assertTrue(weatherBroadcasts().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, weatherBroadcasts().size());
    }

    @Test
    public void requestErrorBroadcastsNothing() {
        host.installMainApp();
        // The provider bound here is built with null as its last argument; the client must still
        // start and broadcast no weather.
        shadowOf(host.app).setComponentNameAndServiceForBindService(Host.PROVIDER,
                new WeatherRemoteService(new WeatherConfig(0), 7, null));
        assertNotNull(startClient());
        assertTrue(weatherBroadcasts().isEmpty());
    }

    @Test
    public void destroyUnregistersLeavesAndDropsScreenReceiver() {
        WeatherRemoteService provider = host.startProvider(0);
        startClient();
        WeatherClientService.stopClientService(host.app);
        host.runServices();

        // Stopping the service must remove it from the provider's listeners and unregister the
        // screen receiver.
        assertFalse(provider.isJoined(App.getInstance().getBinder()));
        for (ShadowApplication.Wrapper wrapper : shadowOf(host.app).getRegisteredReceivers()) {
            assertFalse(wrapper.broadcastReceiver instanceof ScreenListenerReceiver);
        }
    }
}
