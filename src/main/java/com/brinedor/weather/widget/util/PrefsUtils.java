/*
 * Reads and writes long values in one private SharedPreferences file, opened by name on each call.
 * putLong uses apply, so the write is saved in the background while getLong already sees it in
 * memory.
 */
package com.brinedor.weather.widget.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The widget's own small settings, such as the receivers' last refresh times.
 */
public class PrefsUtils {

    private final static String PREFS_NAME = "widget_prefs";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPrefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }
}
