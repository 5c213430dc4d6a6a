package com.taldavan.application;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.StandInBillingService;

/** The host's part, created in place of the app: it hands the store stand-in to bindService. */
public class TestTaldavanApplication extends TaldavanApplication {
    public final StandInBillingService store = new StandInBillingService(this);

    @Override
    public void onCreate() {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // As on Android: unbinding calls no onServiceDisconnected.
        shadowOf(this).setUnbindServiceCallsOnServiceDisconnected(false);
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), store);
        super.onCreate();
    }
}
