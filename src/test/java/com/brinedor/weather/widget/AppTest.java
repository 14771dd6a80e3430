/*
 * Checks that starting the application sets up the App singleton, the analytics library and the
 * font cache, using Robolectric's application and its captured log.
 */
package com.brinedor.weather.widget;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.brinedor.weather.widget.util.AnalyticsLogger;
import com.brinedor.weather.widget.util.FontCache;

import io.fabric.sdk.android.Fabric;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void appStartsAnalyticsAndLoadsFonts() {
        assertSame(RuntimeEnvironment.getApplication(), App.getInstance());
        assertTrue(Fabric.isInitialized());

        AnalyticsLogger.logEvent("opened");
        AnalyticsLogger.logEventWithParam("tapped", "button", "refresh");
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Answers")) {
            // The event with a parameter must appear in the Answers log as its name followed by
            // its parameters in braces, such as tapped {button=refresh}; any one matching entry is
            // enough.
            logged |= item.msg.equals("tapped {button=refresh}");
        }
        assertTrue(logged);

        assertNotNull(FontCache.getHelveticaUltraLight());
        assertNotNull(FontCache.getRobotoLight());
        assertNotNull(FontCache.getPotteryFont());
    }
}
