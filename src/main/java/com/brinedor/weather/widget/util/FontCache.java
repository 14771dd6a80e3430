/*
 * Loads typefaces from the app's assets through App.getInstance() and caches them by asset path,
 * so each font file is created once per process; the getters only pick fixed paths.
 */
package com.brinedor.weather.widget.util;

import android.graphics.Typeface;

import com.brinedor.weather.widget.App;

import java.util.HashMap;
import java.util.Map;

/**
 * 字体缓存
 *
 */

public class FontCache {
    private static final Map<String, Typeface> typefaceCache
            = new HashMap<String, Typeface>();

    private static Typeface loadTypeface(String fileName) {
        Typeface typeface = null;
        try {
            // Locking the map makes check-then-create atomic across threads. If creation throws,
            // null is returned and nothing is cached, so a later call tries again.
            synchronized (typefaceCache) {
                if (!typefaceCache.containsKey(fileName)) {
                    Typeface t = Typeface.createFromAsset(App.getInstance().getAssets(), fileName);
                    typefaceCache.put(fileName, t);
                }
                typeface = typefaceCache.get(fileName);
            }
        } catch (Exception e) {
        }
        return typeface;
    }

    public static Typeface getHelveticaUltraLight() {
        return loadTypeface("fonts/HelveticaNeue-UltraLight.otf");
    }

    public static Typeface getRobotoLight(){
        return loadTypeface("fonts/Roboto-Light.ttf");
    }

    public static Typeface getPotteryFont(){
        return loadTypeface("fonts/Potteryb.ttf");
    }
}
