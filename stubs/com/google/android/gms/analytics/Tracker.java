/* Stand-in for Google Analytics' Tracker, which no registry here serves: a hit is only logged. */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    public void send(Map<String, String> params) {
        Log.i("Tracker", params.toString());
    }
}
