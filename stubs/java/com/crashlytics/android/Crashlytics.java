package com.crashlytics.android;

/** Stand-in for the Crashlytics kit (crash-reporting service, not served by any registry). */
public class Crashlytics {
}
