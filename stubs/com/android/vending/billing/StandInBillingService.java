/*
 * Stand-in for Google Play's billing service, which can't be had here: it serves the prices given
 * to it, owns nothing, and answers a purchase unpaid unless a test sets another answer. It can't
 * sign: a paid answer's signature is empty.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInBillingService extends IInAppBillingService.Stub {
    /** SKU id to price. */
    public final Map<String, String> prices = new ConcurrentHashMap<>();
    public volatile boolean billingSupported = true;
    public volatile int purchaseResponse = 1;
    public volatile String boughtSku;
    private final Context mContext;

    public StandInBillingService(Context context) {
        mContext = context;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // The API version and type are ignored here and only the flag decides; Play answers 3 for
        // a version or type it does not support.
        return billingSupported ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (prices.containsKey(sku)) {
                details.add(new JSONObject(Map.of("productId", sku, "price", prices.get(sku), "title", sku)).toString());
            }
        }
        Bundle bundle = response(0);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        boughtSku = sku;
        Bundle bundle = response(prices.containsKey(sku) ? 0 : 4);
        Intent buy = new Intent("com.android.vending.billing.PURCHASE");
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, buy, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = response(0);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return 8;
    }

    /** The answer to the last purchase, as it comes back to the activity. */
    public Intent purchaseResult() {
        Intent result = new Intent().putExtra("RESPONSE_CODE", purchaseResponse);
        if (purchaseResponse == 0) {
            result.putExtra("INAPP_PURCHASE_DATA", new JSONObject(Map.of("productId", boughtSku,
                    "purchaseTime", System.currentTimeMillis(), "purchaseToken", "token-" + boughtSku)).toString());
            result.putExtra("INAPP_DATA_SIGNATURE", "");
        }
        return result;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
