/*
 * Intent action strings for the widget, each built by appending a suffix to one shared prefix so
 * the actions are distinct to this package.
 */
package com.brinedor.weather.widget;

public class WidgetActions {

	/**
	 * Every action depends on this prefix, so changing it changes all of them and any receiver
	 * filtering on the old strings stops matching.
	 */
	private final static String ACTION_PREFIX = "com.brinedor.weather.widget.apollo.";

	public final static String ACTION_UPDATE_WEATHER = ACTION_PREFIX + "ACTION_UPDATE_WEATHER";

	public final static String ACTION_CLICK_REFRESH = ACTION_PREFIX + "CLICK_REFRESH";

	public final static String ACTION_CLICK_REFRESH_SMALL = ACTION_PREFIX + "CLICK_REFRESH_SMALL";

	public final static String ACTION_CLICK_WIDGET = ACTION_PREFIX + "CLICK_WIDGET";
	/**
	 * 接收主软件安装的广播
	 */
	public final static String ACTION_INSTALLED_MAINAPP = ACTION_PREFIX + "INSTALLED_MAINAPP";
	/**
	 * 接收主软件卸载的广播
	 */
	public final static String ACTION_REMOVE_MAINAPP = ACTION_PREFIX + "REMOVE_MAINAPP";

}
