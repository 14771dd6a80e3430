package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Crashlytics kit, which no registry here serves: a kit that Fabric can start and
 * that reports nothing.
 */
public class Crashlytics extends Kit {
}
