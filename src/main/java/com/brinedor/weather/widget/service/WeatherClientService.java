/*
 * Runs as a started, foreground Android service that binds over AIDL to the weather provider named
 * by WidgetUtils, joins it with the app's client binder and registers dataListener for results.
 * Provider callbacks arrive on binder threads and are posted to ClientHandler, which on its looper
 * caches each weather set in lastWeatherSet and rebroadcasts it as ACTION_UPDATE_WEATHER. Start
 * intents either ask the provider for data or are turned into broadcasts with the same action.
 * When data is wanted but no provider is connected, retryHandler schedules a message that
 * ServiceMessageCallback hands to handleServiceMessage, which requests again or rebinds.
 */
package com.brinedor.weather.widget.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherPager;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.service.IWeatherDataListener;
import com.brinedor.weather.ipc.service.IWeatherProviderService;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.WidgetActions;
import com.brinedor.weather.widget.WidgetUtils;
import com.brinedor.weather.widget.receiver.PeriodicRefreshReceiver;
import com.brinedor.weather.widget.receiver.ScreenListenerReceiver;

/**
 * 获取气象数据的客户端服务
 */
public class WeatherClientService extends Service {
	public static final String ACTION_REQUEST_WEATHER_DATA = "com.brinedor.weather.widget.apolloservice.REQUEST_WEATHER_DAT";
	public static final String APOLLO_PACKAGE_NAME = "com.brinedor.weather.widget.apollo";

	/**
	 * MSG_LOAD_DATA means two things: on ClientHandler it carries a loaded weather set, on
	 * retryHandler it is only a retry tick.
	 */
	private static final int MSG_LOAD_DATA = 0;
	private static final int MSG_CONFIG_CHANGED = 1;
	private static final int MSG_REQUEST_ERROR = 2;
	private static final int MSG_LOAD_PAGER = 3;
	private static final String TAG = "WeatherClientService";
	/**
	 * Used only below Jelly Bean MR2, where startForeground gets an empty Notification.
	 */
	private static final int NOTIFICATION_ID = 2;
	private BroadcastReceiver screenReceiver;
	/**
	 * 数据处理的异步请求队列
	 */
	private ClientHandler handler;
	/**
	 * 用来和数据Provider进行交互的binder
	 */
	private IWeatherProviderService provider;
	/**
	 * 用来和数据Provider通信的binder
	 */
	private IBinder clientBinder;


	/**
	 * Set true as soon as bindService is issued, before the connection arrives, so readiness also
	 * needs provider to be non-null.
	 */
	private boolean bound = false;

	/**
	 * A separate Handler on the service's looper, so the retry goes to handleServiceMessage and not
	 * to ClientHandler.
	 */
	private final Handler retryHandler = new Handler(ServiceMessageCallback.createCallback(this));

	/**
	 * Latest set broadcast, replayed by handleConfigChanged case 0 instead of asking the provider
	 * again.
	 */
	private WeatherSetModel lastWeatherSet;
	private boolean dataRequested = false;

	public WeatherClientService() {
		// Looper.myLooper() is the looper of the constructing thread, the main thread when the
		// system creates the service; ClientHandler posts to it.
		this.handler = new ClientHandler(Looper.myLooper());
	}

	/**
	 * Any exception from startService is printed and swallowed, so callers never learn that the
	 * start failed.
	 */
	public static void startClientWithAction(Context context, String action) {
		try {
			Intent intent = new Intent(context, WeatherClientService.class);
			intent.setAction(action);

			context.startService(intent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public static void startClientService(Context context) {
		try {
			Intent intent = new Intent(context, WeatherClientService.class);

			context.startService(intent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Failures to stop are dropped silently.
	 */
	public static void stopClientService(Context context) {
		try {
			Intent intent = new Intent(context, WeatherClientService.class);

			context.stopService(intent);
		} catch (Exception ex) {
		}

	}

	public void onCreate() {
		super.onCreate();
		// clientBinder identifies this client in join, requestData and leave; it is taken before
		// bindProvider so the connection callbacks find it set.
		this.clientBinder = App.getInstance().getBinder();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			this.enableForeground();
		} else {
			this.startForeground(NOTIFICATION_ID, new Notification());
		}

		this.bindProvider();
		registerScreenReceiver();

	}

	private void registerScreenReceiver() {
		if (screenReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.setPriority(1000);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			screenReceiver = new ScreenListenerReceiver();
			this.registerReceiver(screenReceiver, filter);
		}
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		int onStartCommand;
		// A null intent comes from a sticky restart; the service starts itself again with an
		// intent without an action, which dispatchIntent ignores.
		if (intent == null) {
			startClientService(this);
			onStartCommand = super.onStartCommand(intent, Service.START_STICKY, startId);
		} else {
			try {
				// A RemoteException from dispatching is dropped so the start still completes.
				this.dispatchIntent(intent);
			} catch (RemoteException e) {
			}
			onStartCommand = super.onStartCommand(intent, Service.START_STICKY, startId);
		}

		return onStartCommand;
	}

	private void dispatchIntent(Intent intent) throws RemoteException {
		String action = intent.getAction();
		//ACTION_SCREEN_ON ACTION_SCREEN_OFF 由动态注册的广播receiver 处理
		if (action != null) {
			// Actions not listed here, and a null action, do nothing; the click and alarm actions
			// are re-sent as plain broadcasts.
			switch (action) {
				case ACTION_REQUEST_WEATHER_DATA:
					this.requestWeatherData();
					break;
				case WidgetActions.ACTION_CLICK_REFRESH:
					this.sendBroadcast(new Intent(WidgetActions.ACTION_CLICK_REFRESH));
					break;
				case WidgetActions.ACTION_CLICK_REFRESH_SMALL:
					this.sendBroadcast(new Intent(WidgetActions.ACTION_CLICK_REFRESH_SMALL));
					break;
				case PeriodicRefreshReceiver.periodicAlarmAction:
					this.sendBroadcast(new Intent(PeriodicRefreshReceiver.periodicAlarmAction));
					break;
			}
		}

	}

	/**
	 * Delay in milliseconds before a retry when no provider is connected.
	 */
	private static final int CONSTRAIN_TIME_INTERVAL = 3000;

	/**
	 * 请求加载数据，如果服务没有连接成功，则稍后再加载。
	 */
	private void requestWeatherData() {
		try {
			// Three cases: provider set and bound sends the request at once; provider set but
			// bound false does nothing; provider null posts MSG_LOAD_DATA on retryHandler, handled
			// 3000 ms later.
			if (this.provider != null) {
				if (isProviderReady()) {
					this.provider.requestData(this.clientBinder);
				}
			} else {
				retryHandler.sendEmptyMessageDelayed(MSG_LOAD_DATA, CONSTRAIN_TIME_INTERVAL);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * If the provider is ready the request is sent; otherwise the provider is bound again, and
	 * onServiceConnected then requests data itself. Exceptions are printed and the message counts
	 * as unhandled.
	 */
	boolean handleServiceMessage(Message message) {
		try {
			if (isProviderReady()) {
				if (provider != null) {
					this.provider.requestData(this.clientBinder);
				}
			} else {
				bindProvider();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private boolean isProviderReady() {
		return this.bound && this.provider != null;
	}

	public void onDestroy() {
		super.onDestroy();
		// Dropping a pending retry keeps it from rebinding the provider after destruction.
		retryHandler.removeMessages(MSG_LOAD_DATA);
		// Unregister and leave must run while still bound. An exception there, as when the provider
		// has died, still lets the binding and the receiver go.
		try {
			if (this.provider != null) {
				this.provider.unregisterWeatherDataListener(this.clientBinder, this.dataListener);
				this.provider.leave(this.clientBinder);
			}
		} catch (Exception ex) {
		}
		try {
			this.unbindProvider();
			unregisterReceiver(screenReceiver);
		} catch (Exception ex) {
		}

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void enableForeground() {
		try {
			// Any failure here is printed, and the service goes on without this foreground path.
			ForegroundService.attach(this);
			Intent intent = new Intent(this, ForegroundService.class);
			this.startService(intent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private void unbindProvider() {
		// The flag check keeps unbindService from running without a live binding, and clearing it
		// lets bindProvider bind again.
		if (this.bound) {
			this.unbindService(this.serviceConnection);
			this.bound = false;
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null lets no client bind; the service is used only as a started service.
		return null;
	}

	private void bindProvider() {
		Log.d(TAG, "bindService: ");
		// The intent's action is the AIDL interface name and its component comes from WidgetUtils;
		// provider stays null until onServiceConnected fills it.
		Intent serviceIntent = new Intent(IWeatherProviderService.class.getName());
		serviceIntent.setClassName(WidgetUtils.TARGET_PACKAGE, WidgetUtils.SERVICE_CLASS_NAME);
		this.bindService(serviceIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
		this.bound = true;
	}

	private void joinAndRegister() throws RemoteException {
		// Join comes before registering the listener; both are called from onServiceConnected,
		// after the config is fetched.
		provider.join(clientBinder, getPackageName(), 0);
		provider.registerWeatherDataListener(clientBinder, this.dataListener);
	}

	/**
	 * IWeatherDataListener.Stub 绑定至Provider中
	 * 用于接受来自Provider的数据，并将数据传递至客户端
	 */
	private IWeatherDataListener dataListener = new IWeatherDataListener.Stub() {

		@Override
		public void onLoadedData(int code, String msg) throws RemoteException {
		}

		@Override
		public void onWeatherConfigSettingChanged(WeatherConfig config, int code) throws RemoteException {
			// Binder threads call these methods, so work is posted to ClientHandler; arg1 carries
			// the change code and obj the config.
			handler.obtainMessage(MSG_CONFIG_CHANGED, code, 0, config).sendToTarget();
		}

		@Override
		public void onLoadWeatherPager(WeatherPager pager) throws RemoteException {
			Log.e(TAG, "onLoadWeatherPager: " + pager);
		}

		@Override
		public void onLoadWeatherData(WeatherSetModel weatherSet) throws RemoteException {
			Log.e(TAG, "onLoadWeatherData: ");
			// The set travels in obj and is cast back in ClientHandler before broadcasting.
			handler.obtainMessage(MSG_LOAD_DATA, 0, 0, weatherSet).sendToTarget();
		}

		@Override
		public void onRequestError(int code) throws RemoteException {
			Log.e(TAG, "onRequestError: " + code);
			// The error code rides in arg1 for handleRequestError.
			handler.obtainMessage(MSG_REQUEST_ERROR, code, 0).sendToTarget();
		}
	};
	/**
	 * service连接
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.e(TAG, "onServiceConnected: ");
			// Order: store the provider, fetch its config and minimum supported version into App,
			// join and register, then request data; a RemoteException at any step skips the rest
			// and is only logged.
			WeatherClientService.this.provider = IWeatherProviderService.Stub.asInterface(service);
			try {
				App.getInstance().setWeatherConfig(provider.requestWeatherConfig());
				App.getInstance().setSupportMiniVersion(provider.getSupportMiniVersion());
				WeatherClientService.this.joinAndRegister();
				WeatherClientService.this.provider.requestData(WeatherClientService.this.clientBinder);
			} catch (RemoteException e) {
				Log.e(TAG, "onServiceConnected: error:" + e.getMessage());
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			if (WeatherClientService.this.provider != null) {
				try {
					// A leave is attempted before provider is cleared.
					WeatherClientService.this.provider.leave(WeatherClientService.this.clientBinder);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			// With provider null, requestWeatherData schedules retries until a reconnect, and
			// bound stays true so onDestroy still unbinds.
			WeatherClientService.this.provider = null;
			Log.e(TAG, "onServiceDisconnected: ");
		}
	};

	private void handleRequestError(int code) {
	}

	private void onPagerLoaded(WeatherPager pager) {


	}

	@SuppressLint("HandlerLeak")
	private final class ClientHandler extends Handler {

		public ClientHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			// Codes not listed are ignored; each handler runs on this handler's looper, not on a
			// binder thread.
			switch (msg.what) {
				case MSG_LOAD_DATA:
					broadcastWeather((WeatherSetModel) msg.obj);
					break;
				case MSG_REQUEST_ERROR:
					handleRequestError(msg.arg1);
					break;
				case MSG_CONFIG_CHANGED:
					try {
						// arg1 is the change code that picks the branch in handleConfigChanged.
						handleConfigChanged((WeatherConfig) msg.obj, msg.arg1);
					} catch (RemoteException e1) {
						e1.printStackTrace();
					}
					break;
				case MSG_LOAD_PAGER:
					onPagerLoaded((WeatherPager) msg.obj);
					break;
			}
		}
	}

	/**
	 * 当配置改变时发出通知
	 */
	private void handleConfigChanged(WeatherConfig config, int typeChange) throws RemoteException {
		// Case 0 stores the new config and rebroadcasts the cached set, or requests data if none
		// is cached yet. Case 2 always requests fresh data. Other codes are ignored. A request made
		// while the provider is disconnected waits for it, as requestWeatherData does.
		switch (typeChange) {
			case 0:
				App.getInstance().setWeatherConfig(config);
				if (lastWeatherSet == null) {
					requestWeatherData();
				} else {
					broadcastWeather(lastWeatherSet);
				}
				break;
			case 2:
				requestWeatherData();
				break;
		}
	}

	/**
	 * 向Apollo广播天气数据
	 */
	private void broadcastWeather(WeatherSetModel weatherSet) {
		// Cached before sending so a later config change with code 0 can replay it; receivers read
		// the set from the INTENT_KEY_DATA extra.
		lastWeatherSet = weatherSet;
		Intent intent = new Intent();
		intent.setAction(WidgetActions.ACTION_UPDATE_WEATHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("INTENT_KEY_DATA", weatherSet);
		sendBroadcast(intent);

	}
}
