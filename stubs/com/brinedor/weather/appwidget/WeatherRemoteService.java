package com.brinedor.weather.appwidget;

import android.os.IBinder;
import android.os.RemoteException;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.service.IWeatherDataListener;
import com.brinedor.weather.ipc.service.IWeatherProviderService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the main weather app's provider service (WidgetUtils.SERVICE_CLASS_NAME), which
 * can't be had here. It keeps joined clients and their listeners, answers with the config, minimum
 * version and weather that whoever starts it hands it, and invents no weather.
 */
public class WeatherRemoteService extends IWeatherProviderService.Stub {

    /**
     * The code that onRequestError gets when there is no weather to send.
     */
    public static final int ERROR_NO_DATA = 1;

    /**
     * Joined clients, each with its listener, or null until it registers one.
     */
    private final Map<IBinder, IWeatherDataListener> clients = new LinkedHashMap<IBinder, IWeatherDataListener>();
    private final int supportMiniVersion;
    private final WeatherSetModel weather;
    private WeatherConfig config;

    public WeatherRemoteService(WeatherConfig config, int supportMiniVersion, WeatherSetModel weather) {
        this.config = config;
        this.supportMiniVersion = supportMiniVersion;
        this.weather = weather;
    }

    @Override
    public synchronized void join(IBinder client, String packageName, int flags) {
        if (!clients.containsKey(client)) {
            clients.put(client, null);
        }
    }

    @Override
    public synchronized void leave(IBinder client) {
        clients.remove(client);
    }

    /**
     * Only a joined client's listener is kept.
     */
    @Override
    public synchronized void registerWeatherDataListener(IBinder client, IWeatherDataListener listener) {
        if (clients.containsKey(client)) {
            clients.put(client, listener);
        }
    }

    @Override
    public synchronized void unregisterWeatherDataListener(IBinder client, IWeatherDataListener listener) {
        if (clients.containsKey(client)) {
            clients.put(client, null);
        }
    }

    /**
     * Sends the weather to the asking client's listener, or onRequestError when there is none.
     */
    @Override
    public void requestData(IBinder client) throws RemoteException {
        IWeatherDataListener listener;
        synchronized (this) {
            listener = clients.get(client);
        }
        if (listener == null) {
            return;
        }
        if (weather == null) {
            listener.onRequestError(ERROR_NO_DATA);
        } else {
            listener.onLoadWeatherData(weather);
        }
    }

    /**
     * This stand-in holds one weather set, whatever the type asked for.
     */
    @Override
    public void requestCustomTypeData(IBinder client, String type) throws RemoteException {
        requestData(client);
    }

    @Override
    public synchronized WeatherConfig requestWeatherConfig() {
        return config;
    }

    @Override
    public int getSupportMiniVersion() {
        return supportMiniVersion;
    }

    /**
     * The starter's config change: kept, and told to every registered listener with the code.
     */
    public void changeConfig(WeatherConfig config, int code) throws RemoteException {
        List<IWeatherDataListener> listeners = new ArrayList<IWeatherDataListener>();
        synchronized (this) {
            this.config = config;
            for (IWeatherDataListener listener : clients.values()) {
                if (listener != null) {
                    listeners.add(listener);
                }
            }
        }
        for (IWeatherDataListener listener : listeners) {
            listener.onWeatherConfigSettingChanged(config, code);
        }
    }

    public synchronized boolean isJoined(IBinder client) {
        return clients.containsKey(client);
    }

    public synchronized boolean hasListener(IBinder client) {
        return clients.get(client) != null;
    }
}
