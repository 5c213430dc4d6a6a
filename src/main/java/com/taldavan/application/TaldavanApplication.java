/*
 * Holds the created app in a static field for getInstance and one Tracker for the whole app, then
 * starts billing through BillingData once the app is created.
 */
package com.taldavan.application;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

public class TaldavanApplication extends Application {

    private static TaldavanApplication sInstance;
    private final Tracker mTracker = new Tracker();

    public static TaldavanApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        new BillingData(this).initBilling();
    }

    public Tracker getTracker() {
        return mTracker;
    }
}
