package com.brinedor.weather.widget;

/**
 * Build-time switches of the widget.
 */
public class WidgetConfig {

	/**
	 * When false, PeriodicRefreshReceiver neither schedules nor handles the periodic refresh.
	 */
	private final static boolean REFRESH_ENABLED = true;

	public static boolean isRefreshEnabled() {
		return REFRESH_ENABLED;
	}
}
