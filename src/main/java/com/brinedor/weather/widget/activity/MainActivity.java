/*
 * Full-screen activity that shows a widget image, a tip video and either a download prompt or a
 * success tip, depending on whether NetworkUtils reports the main app as installed. The state is
 * picked in onCreate and later switched by a receiver for the WidgetActions install and removal
 * actions. That receiver lives from onCreate to onDestroy. The video is started in onStart and
 * stopped in onStop and onDestroy.
 */
package com.brinedor.weather.widget.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.WidgetActions;
import com.brinedor.weather.widget.util.AnalyticsLogger;
import com.brinedor.weather.widget.util.NetworkUtils;
import com.brinedor.weather.widget.views.TextureVideoView;

import java.io.IOException;

public class MainActivity extends Activity {

    TextView downloadTipView;
    TextView successTipView;
    Button downloadButton;

    TextureVideoView videoView;

    /**
     * Created once by registerInstallReceiver, whose null check prevents a second registration;
     * onDestroy unregisters it.
     */
    private BroadcastReceiver installReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must run before setContentView, because the framework rejects
        // window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_main);

        final ImageView imageView = findViewById(R.id.img_widget);
        downloadTipView = findViewById(R.id.tv_down);
        successTipView = findViewById(R.id.tv_sucess);

        AnalyticsLogger.logEvent("进入主app");

        Log.d("CCC", "_____" + NetworkUtils.getDebugStatus(getApplicationContext()) + NetworkUtils.getDebugDetail(getApplicationContext()));

        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();

                // Height follows the width at a 680:458 ratio, in pixels
                layoutParams.height = (int) (imageView.getWidth() * 458.0f / 680.0f);

                // Example: a 1080 px wide image gets 1080 × 458 / 680 = 727.4, which is truncated
                // to 727 px.
                imageView.setLayoutParams(layoutParams);
                // Removing itself keeps this a one-time adjustment; otherwise the layout pass that
                // setLayoutParams triggers would call it again.
                imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        downloadButton = findViewById(R.id.bt);

        if (NetworkUtils.isMainAppInstalled(getApplication())) {
            showActivatedState();
        } else {
            showNotActivatedState();
        }

        videoView = findViewById(R.id.video);
        registerInstallReceiver();
    }


    /**
     * Shows only the success tip, rendering its string resource as HTML. installReceiver also
     * calls this, so the event is logged again on every installed action.
     */
    public void showActivatedState() {
        successTipView.setVisibility(View.VISIBLE);

        downloadTipView.setVisibility(View.GONE);
        downloadButton.setVisibility(View.GONE);

        successTipView.setText(Html.fromHtml(getString(R.string.tip_actived_widget)));

        AnalyticsLogger.logEvent("已激活");
    }

    /**
     * Shows the download tip and button and hides the success tip; every call sets a fresh
     * DownloadClickListener, replacing any earlier one.
     */
    public void showNotActivatedState() {
        successTipView.setVisibility(View.GONE);

        downloadTipView.setVisibility(View.VISIBLE);
        downloadButton.setVisibility(View.VISIBLE);
        downloadButton.setOnClickListener(DownloadClickListener.create(this));
    }

    /**
     * Reached through DownloadClickListener. Opens the store page with an ACTION_VIEW intent; any
     * exception, such as no app being able to handle it, is caught and the click does nothing.
     */
    final void onDownloadClick(View v) {
        try {
            AnalyticsLogger.logEvent("点击下载天气app");
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.brinedor.temperature.weather");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    private void registerInstallReceiver() {
        if (installReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(WidgetActions.ACTION_INSTALLED_MAINAPP);
            filter.addAction(WidgetActions.ACTION_REMOVE_MAINAPP);
            installReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        String action = intent.getAction();
                        if (!TextUtils.isEmpty(action)) {
                            switch (action) {
                                case WidgetActions.ACTION_INSTALLED_MAINAPP:
                                    showActivatedState();
                                    break;
                                case WidgetActions.ACTION_REMOVE_MAINAPP:
                                    showNotActivatedState();
                                    break;
                            }
                        }
                    }
                }
            };
            registerReceiver(installReceiver, filter);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        try {
            // Runs on every start and reloads the raw video; if setRawData throws IOException, the
            // video is not started.
            videoView.setRawData(R.raw.widgettips);
            videoView.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        videoView.stop();
    }

    @Override
    protected void onDestroy() {
        videoView.stop();

        super.onDestroy();
        try {
            unregisterReceiver(installReceiver);
        } catch (Exception e) {
        }
    }

}
