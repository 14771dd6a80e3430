/*
 * Holds constants that name the target package, its service class and an analytics key, plus a
 * check of whether any home-screen widget of this app is placed. isAnyWidgetPlaced walks a list of
 * provider classes (here only WidgetProvider) and asks AppWidgetManager for each one's widget ids.
 * It gets its Context through App.getInstance, so it relies on App.onCreate having already run.
 */
package com.brinedor.weather.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;

import com.brinedor.weather.widget.receiver.WidgetProvider;

import java.util.ArrayList;
import java.util.List;

public class WidgetUtils {

	public final static String TARGET_PACKAGE = "com.brinedor.temperature.weather";
	public final static String SERVICE_CLASS_NAME = "com.brinedor.weather.appwidget.WeatherRemoteService";
	public final static String API_KEY = "YOUR_FLURRY_API_KEY";
	public final static int DEFAULT_VALUE = 0;
	public final static String TARGET_PACKAGE_URI = "package:com.brinedor.temperature.weather";

	/**
	 * <p>
	 * 检测天气插件是否放置到桌面
	 * </p>
	 */
	public static boolean isAnyWidgetPlaced() {
		List<Class<?>> providers = new ArrayList<Class<?>>();
		providers.add(WidgetProvider.class);

		// The loop stops with true at the first provider that has widgets and otherwise sets
		// false; with only WidgetProvider in the list, the result equals
		// isWidgetPlaced(WidgetProvider).
		boolean success = true;
		try {
			for (Class<?> cls : providers) {
				if (isWidgetPlaced((Class<? extends AppWidgetProvider>) cls)) {
					success = true;
					break;
				} else {
					success = false;
				}

			}

		} catch (Exception e) {
			// 出错时按已放置处理
		}

		return success;

	}

	private static boolean isWidgetPlaced(Class<? extends AppWidgetProvider> cls) {

		AppWidgetManager manager = AppWidgetManager.getInstance(App.getInstance());
		ComponentName name = new ComponentName(App.getInstance(), cls);

		// These are the ids of widget instances bound to this provider; a length of zero means
		// none is on the home screen.
		int ids[] = manager.getAppWidgetIds(name);

		return ids.length > 0;

	}

}
