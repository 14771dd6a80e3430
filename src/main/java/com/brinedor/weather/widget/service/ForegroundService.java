package com.brinedor.weather.widget.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.brinedor.weather.widget.R;

/**
 * Puts the attached service in the foreground, so that the system keeps it running, and then stops
 * itself. WeatherClientService.enableForeground attaches itself and starts this service.
 */
public class ForegroundService extends Service {

	private static final int NOTIFICATION_ID = 2;

	/**
	 * Set by attach and cleared once it is in the foreground.
	 */
	private static Service attached;

	public static void attach(Service service) {
		attached = service;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Service service = attached;
		attached = null;
		if (service != null) {
			Notification notification = new Notification.Builder(this)
					.setSmallIcon(R.mipmap.ic_launcher)
					.build();
			service.startForeground(NOTIFICATION_ID, notification);
		}
		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
