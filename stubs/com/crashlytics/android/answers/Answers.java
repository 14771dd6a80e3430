package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Answers kit, which no registry here serves: logCustom writes the event and its
 * attributes to the log under the tag "Answers" instead of sending them.
 */
public class Answers extends Kit {

    /**
     * The Answers kit that Fabric was started with, or null before that.
     */
    public static Answers getInstance() {
        return Fabric.getKit(Answers.class);
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }
}
