/*
 * Static wrappers over the analytics SDKs. Plain and parameter events go to both SDKs, timed
 * events start in Flurry only, and the session calls open and close a Flurry session. Each event
 * carries at most one parameter, turned into a one-entry string map for Flurry and a custom
 * attribute for Answers. Most wrappers catch every exception, while logEvent, endTimedEvent and
 * endTimedEventWithParam let them reach the caller; endTimedEventWithParam also logs a custom
 * event to Answers.
 */
package com.brinedor.weather.widget.util;

import android.content.Context;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flurry.android.FlurryAgent;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends events to Flurry and, when Fabric.isInitialized() is true, also to Answers as a custom
 * event.
 */
public class AnalyticsLogger {

    public static void logEventWithParam(String event, String pName, Object pValue) {
        try {
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put(pName, String.valueOf(pValue));
            FlurryAgent.logEvent(event, paramsMap);
            if (Fabric.isInitialized()) {
                CustomEvent ct = new CustomEvent(event);
                // String.valueOf has already turned a null value into the text null for Flurry,
                // but Answers gets the attribute only when both name and value are non-null.
                if (pName != null && pValue != null) {
                    ct.putCustomAttribute(pName, pValue.toString());
                }
                Answers.getInstance().logCustom(ct);
            }
        } catch (Exception e) {
        }
    }

    public static void logEvent(String event) {
        FlurryAgent.logEvent(event);
        if (Fabric.isInitialized()) {
            CustomEvent ct = new CustomEvent(event);
            Answers.getInstance().logCustom(ct);
        }
    }

    public static void startTimedEvent(String event) {
        try {
            // The true flag starts a timed event, which endTimedEvent later closes by the same
            // event name.
            FlurryAgent.logEvent(event, true);
        } catch (Exception e) {
        }
    }

    public static void startTimedEventWithParam(String event, String pName, Object pValue) {
        try {
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put(pName, String.valueOf(pValue));
            FlurryAgent.logEvent(event, paramsMap, true);
        } catch (Exception e) {
        }
    }

    public static void endTimedEvent(String event) {
        FlurryAgent.endTimedEvent(event);
    }

    public static void endTimedEventWithParam(String event, String pName, Object pValue) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put(pName, String.valueOf(pValue));
        FlurryAgent.endTimedEvent(event, paramsMap);

        CustomEvent ct = new CustomEvent(event);
        if (pName != null && pValue != null) {
            ct.putCustomAttribute(pName, pValue.toString());
        }
        Answers.getInstance().logCustom(ct);
    }

    public static void startSession(Context context) {
        try {
            FlurryAgent.onStartSession(context);
        } catch (Exception e) {
        }
    }

    public static void endSession(Context context) {
        try {
            FlurryAgent.onEndSession(context);
        } catch (Exception e) {
        }
    }
}
