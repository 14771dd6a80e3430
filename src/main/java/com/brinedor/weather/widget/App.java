/*
 * Application subclass that stores itself in a static field during onCreate so static helpers such
 * as WidgetUtils can reach a Context, starts Crashlytics, Answers and Flurry at launch, and keeps
 * shared in-memory state (a Binder token, a WeatherConfig and a supported minimum version) behind
 * plain getters and setters that persist nothing.
 */
package com.brinedor.weather.widget;

import android.app.Application;
import android.os.Binder;
import android.os.IBinder;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.flurry.android.FlurryAgent;
import com.brinedor.weather.ipc.data.WeatherConfig;

import io.fabric.sdk.android.Fabric;

/**
 * 主入口App
 */
public class App extends Application {

	/**
	 * Null until onCreate runs, so getInstance callers must run after application start.
	 */
	private static App instance;

	/**
	 * Created once per process; getBinder hands out this same object for the app's lifetime.
	 */
	private IBinder binder = new Binder();
	private int supportMiniVersion = 0;
	private WeatherConfig weatherConfig;

	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 启动Fabric
		Fabric.with(this, new Crashlytics());

		instance = this;
		initFabric();
		initFlurry();
	}

	/**
	 * 初始化Fabric统计插件
	 */
	private void initFabric() {
		Fabric.with(new Fabric.Builder(this).kits(new Crashlytics(), new Answers()).debuggable(true)
				.build());
	}

	private void initFlurry() {
		new FlurryAgent.Builder().withLogEnabled(false).build(this, WidgetUtils.API_KEY);
	}

	public IBinder getBinder() {
		return binder;
	}

	public void setWeatherConfig(WeatherConfig weatherConfig) {
		this.weatherConfig = weatherConfig;
	}

	public WeatherConfig getWeatherConfig() {
		return weatherConfig;
	}

	public int getSupportMiniVersion() {
		return supportMiniVersion;
	}

	public void setSupportMiniVersion(int supportMiniVersion) {
		this.supportMiniVersion = supportMiniVersion;
	}
}
