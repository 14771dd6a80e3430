/*
 * Builds the app's startup in one Robolectric run and prints one line each for the main screen and
 * the two widgets. start brings up the provider with temperature unit 0, creates the activity,
 * places a large and a small widget through Host and runs the queued services before reading any
 * view. shown and state turn parts of each view tree into text.
 */
package com.brinedor.weather.widget;

import android.view.View;
import android.widget.TextView;

import com.brinedor.weather.widget.activity.MainActivity;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.receiver.WidgetSmallProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric as a phone would, with the main weather app's stand-in installed,
 * and prints what the main screen and both widgets show. Not a test: run it by name, as the README
 * says.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    /**
     * Newlines become spaces so a multi-line label stays on one printed line.
     */
    private static String shown(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString().replace('\n', ' ');
    }

    /**
     * The weather container is checked first and the prompt second, so if both were visible the
     * result is "weather". When neither is visible, the error view's text is reported without
     * checking its visibility.
     */
    private static String state(View root, int weather, int prompt, int error) {
        if (root.findViewById(weather).getVisibility() == View.VISIBLE) {
            return "weather";
        }
        if (root.findViewById(prompt).getVisibility() == View.VISIBLE) {
            return "download prompt: " + shown(root, prompt);
        }
        return "loading error: " + shown(root, error);
    }

    @Test
    public void start() {
        Host host = new Host();
        host.startProvider(0);
        Host.provideMedia();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        int large = host.placeWidget(WidgetProvider.class, R.layout.weather_widget);
        int small = host.placeWidget(WidgetSmallProvider.class, R.layout.weather_widget_small);
        // Services run only after both widgets are placed, so the printed widgets show what those
        // services produced.
        host.runServices();

        View main = activity.getWindow().getDecorView();
        System.out.println("Main screen: " + (main.findViewById(R.id.tv_sucess).getVisibility() == View.VISIBLE
                ? "activated tip: " + shown(main, R.id.tv_sucess)
                : "download tip: " + shown(main, R.id.tv_down) + " [" + shown(main, R.id.bt) + "]"));

        View view = host.widgetView(large);
        System.out.println("Large widget: " + state(view, R.id.relative_backgroud, R.id.how_to, R.id.loading_error)
                + ", city " + shown(view, R.id.city) + ", " + shown(view, R.id.des)
                + ", max/min " + shown(view, R.id.max_min));
        view = host.widgetView(small);
        System.out.println("Small widget: " + state(view, R.id.relative_small, R.id.how_to_small, R.id.loading_error_small)
                + ", city " + shown(view, R.id.city_small) + ", max/min " + shown(view, R.id.max_min_small));
    }
}
