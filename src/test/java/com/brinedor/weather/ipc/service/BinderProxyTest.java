package com.brinedor.weather.ipc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.brinedor.weather.appwidget.WeatherRemoteService;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherPager;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.widget.Host;
import com.brinedor.weather.widget.service.WeatherClientServiceTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BinderProxyTest {

    /**
     * A binder from "another process": it finds no local interface, so every call goes through the
     * Proxy and the parcels.
     */
    private static class RemoteBinder extends Binder {
        private final Binder target;

        RemoteBinder(Binder target) {
            this.target = target;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            return null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Forwards the already-written parcels to the real Stub, whose onTransact unpacks them
            // as if they had come from another process.
            return target.transact(code, data, reply, flags);
        }
    }

    private static class RecordingListener extends IWeatherDataListener.Stub {
        final List<Object> calls = new ArrayList<Object>();

        public void onLoadedData(int code, String msg) {
            calls.add(code + " " + msg);
        }

        public void onWeatherConfigSettingChanged(WeatherConfig config, int code) {
            calls.add(config);
            calls.add(code);
        }

        public void onLoadWeatherPager(WeatherPager pager) {
            calls.add(pager);
        }

        public void onLoadWeatherData(WeatherSetModel weatherSet) {
            calls.add(weatherSet);
        }

        public void onRequestError(int code) {
            calls.add("error " + code);
        }
    }

    @Test
    public void everyCallArrivesWholeThroughTheProxies() throws RemoteException {
        WeatherRemoteService standIn = new WeatherRemoteService(new WeatherConfig(1), 9, Host.sampleWeather());
        IWeatherProviderService provider = IWeatherProviderService.Stub.asInterface(new RemoteBinder(standIn));
        RecordingListener recorder = new RecordingListener();
        IWeatherDataListener listener = IWeatherDataListener.Stub.asInterface(new RemoteBinder(recorder));
        IBinder client = new Binder();

        provider.join(client, "com.brinedor.weather.widget.apollo", 0);
        assertTrue(standIn.isJoined(client));
        provider.registerWeatherDataListener(client, listener);
        assertTrue(standIn.hasListener(client));
        assertEquals(1, provider.requestWeatherConfig().getTemperatureUnit());
        assertEquals(9, provider.getSupportMiniVersion());

        provider.requestData(client);
        provider.requestCustomTypeData(client, "daily");
        // changeConfig reaches the recorder as entries 2 and 3: the config with unit 0, then the
        // code 2.
        standIn.changeConfig(new WeatherConfig(0), 2);
        listener.onLoadedData(3, "loaded");
        listener.onLoadWeatherPager(new WeatherPager());
        listener.onRequestError(4);

        // Two weather sets, two entries for the config change and one each for the three direct
        // listener calls add up to seven.
        assertEquals(7, recorder.calls.size());
        WeatherClientServiceTest.assertSampleWeather((WeatherSetModel) recorder.calls.get(0));
        WeatherClientServiceTest.assertSampleWeather((WeatherSetModel) recorder.calls.get(1));
        assertEquals(0, ((WeatherConfig) recorder.calls.get(2)).getTemperatureUnit());
        assertEquals(2, recorder.calls.get(3));
        assertEquals("3 loaded", recorder.calls.get(4));
        assertTrue(recorder.calls.get(5) instanceof WeatherPager);
        assertEquals("error 4", recorder.calls.get(6));

        provider.unregisterWeatherDataListener(client, listener);
        assertFalse(standIn.hasListener(client));
        provider.leave(client);
        assertFalse(standIn.isJoined(client));
    }

    @Test
    public void nullsAndMissingWeatherCrossAsSuch() throws RemoteException {
        IWeatherProviderService provider = IWeatherProviderService.Stub.asInterface(
                new RemoteBinder(new WeatherRemoteService(null, 0, null)));
        RecordingListener recorder = new RecordingListener();
        IWeatherDataListener listener = IWeatherDataListener.Stub.asInterface(new RemoteBinder(recorder));
        IBinder client = new Binder();

        assertNull(provider.requestWeatherConfig());
        provider.join(client, "com.brinedor.weather.widget.apollo", 0);
        provider.registerWeatherDataListener(client, listener);
        provider.requestData(client);
        listener.onLoadWeatherData(null);
        listener.onWeatherConfigSettingChanged(null, 1);

        // Entry 0 is the error from requestData; entry 1 is the null weather set, and entries 2
        // and 3 are the null config and its code 1.
        assertEquals("error " + WeatherRemoteService.ERROR_NO_DATA, recorder.calls.get(0));
        assertNull(recorder.calls.get(1));
        assertNull(recorder.calls.get(2));
        assertEquals(1, recorder.calls.get(3));
    }
}
