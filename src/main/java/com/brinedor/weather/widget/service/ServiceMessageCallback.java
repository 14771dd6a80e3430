/*
 * Routes each message of the Handler built with it to the service's handleServiceMessage, so
 * retries scheduled on retryHandler are handled by the service itself rather than by
 * ClientHandler.
 */
package com.brinedor.weather.widget.service;

import android.os.Handler;
import android.os.Message;

/**
 * @see WeatherClientService#requestWeatherData()
 */
final class ServiceMessageCallback implements Handler.Callback {

    /**
     * 最外层包的服务
     */
    private final WeatherClientService outerService;

    private ServiceMessageCallback(WeatherClientService outerService) {
        this.outerService = outerService;
    }

    /**
     * 创建一个消息handler callback，该只被用于{@link WeatherClientService#requestWeatherData()}
     * 来处理服务中的消息。
     */
    public static Handler.Callback createCallback(WeatherClientService service) {
        return new ServiceMessageCallback(service);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The service's result is passed back unchanged; handleServiceMessage returns false, so
        // the Handler then also runs its own empty handleMessage.
        return outerService.handleServiceMessage(msg);

    }

}
