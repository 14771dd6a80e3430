/*
 * Checks MainActivity on its own: the full-screen window, the activated or download tip, and how
 * the tip follows install and removal broadcasts. It also checks the store link, the tip video's
 * lifecycle and the picture's aspect ratio. Each test gets a fresh Host and the players list,
 * which provideMedia fills through a MediaPlayer create listener. Tests can then inspect every
 * media player the activity makes, in creation order.
 */
package com.brinedor.weather.widget.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.weather.widget.Host;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.WidgetActions;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Host host = new Host();
    private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

    @Before
    public void provideMedia() {
        Host.provideMedia();
        // Each MediaPlayer's shadow is added as it is created, so index 0 is the first player and
        // index 1 the one made after a restart.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    private void assertActivated(MainActivity activity) {
        TextView tip = activity.findViewById(R.id.tv_sucess);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_down).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bt).getVisibility());
        // The tip must be styled text: no literal "<b>" may remain and the first StyleSpan must be
        // bold, so the markup was turned into spans instead of being shown.
        Spanned text = (Spanned) tip.getText();
        assertTrue(text.toString().startsWith("The widget is active."));
        assertFalse(text.toString().contains("<b>"));
        assertEquals(Typeface.BOLD, text.getSpans(0, text.length(), StyleSpan.class)[0].getStyle());
    }

    private void assertNotActivated(MainActivity activity) {
        assertEquals(View.GONE, activity.findViewById(R.id.tv_sucess).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_down).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bt).getVisibility());
    }

    @Test
    public void fullScreenWithActivatedTipWhenMainAppInstalled() {
        host.installMainApp();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // FLAG_FULLSCREEN is one bit among the window flags, so it is masked out rather than
        // compared.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertActivated(activity);
    }

    @Test
    public void downloadButtonOpensStorePageWhenMainAppMissing() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertNotActivated(activity);

        activity.findViewById(R.id.bt).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // WidgetProviderTest expects the same store address from the widget prompts.
        assertEquals("https://play.google.com/store/apps/details?id=com.brinedor.temperature.weather",
                started.getDataString());
    }

    @Test
    public void followsMainAppInstalledAndRemoved() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // The activity is not recreated, so it must switch between the two states while already
        // showing.
        host.broadcast(new Intent(WidgetActions.ACTION_INSTALLED_MAINAPP));
        assertActivated(activity);
        host.broadcast(new Intent(WidgetActions.ACTION_REMOVE_MAINAPP));
        assertNotActivated(activity);
    }

    /**
     * Only stops are recorded; it is registered after setup, so it sees just the stop the
     * controller drives later.
     */
    private static class StopRecorder implements Application.ActivityLifecycleCallbacks {
        final List<Activity> stopped = new ArrayList<Activity>();

        @Override public void onActivityCreated(Activity activity, Bundle state) {}
        @Override public void onActivityStarted(Activity activity) {}
        @Override public void onActivityResumed(Activity activity) {}
        @Override public void onActivityPaused(Activity activity) {}
        @Override public void onActivityStopped(Activity activity) { stopped.add(activity); }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
        @Override public void onActivityDestroyed(Activity activity) {}
    }

    @Test
    public void tipVideoPlaysFromStartUntilStop() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        StopRecorder recorder = new StopRecorder();
        controller.get().getApplication().registerActivityLifecycleCallbacks(recorder);

        // Stopping must end the player, and the recorder shows that this activity received exactly
        // one stop.
        controller.pause().stop();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(1, recorder.stopped.size());
        assertSame(controller.get(), recorder.stopped.get(0));

        // restart creates a new player, the second in the list, which must be playing again.
        controller.restart();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        controller.pause().stop().destroy();
    }

    @Test
    public void pictureHeightFollowsWidthAt680To458() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Host.idle();

        ImageView picture = activity.findViewById(R.id.img_widget);
        // The width must be positive so that the expected height below is not trivially zero.
        assertTrue(picture.getWidth() > 0);
        // Height is width × 458 / 680 cut to an int: a width of 680 gives 458, and a width of 1080
        // gives 727 (727.41 truncated).
        assertEquals((int) (picture.getWidth() * 458.0f / 680.0f), picture.getLayoutParams().height);
    }
}
