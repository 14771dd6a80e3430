/*
 * Click listener that hands every click to MainActivity.onDownloadClick; instances are made only
 * through create, which stores the activity for the listener's whole lifetime.
 */
package com.brinedor.weather.widget.activity;

import android.view.View;

final class DownloadClickListener implements View.OnClickListener {

    private DownloadClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(final MainActivity activity){
        return  new DownloadClickListener( activity);
    }

    private final MainActivity activity;

    @Override
    public void onClick(final View view) {
        this.activity.onDownloadClick(view);
    }
}
