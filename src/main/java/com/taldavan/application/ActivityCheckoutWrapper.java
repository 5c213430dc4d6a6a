/*
 * Ties the app-wide billing Checkout to one Activity so purchases can be started from that screen
 * and their results handled. prepareCheckout must run first, since every other method uses the
 * ActivityCheckout it creates. It registers a purchase flow that marks the matching PackSku as
 * purchased on success and shows an error dialog for unexpected failures. The Activity forwards
 * its results through onActivityResult and tears the flow down in onDestroy.
 */
package com.taldavan.application;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.taldavan.model.PackSku;
import com.taldavan.ui.AuxDialogs;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.RequestListener;
import org.solovyev.android.checkout.ResponseCodes;

public class ActivityCheckoutWrapper {
    private final Activity mActivity;
    private ActivityCheckout mCheckout;

    public ActivityCheckoutWrapper(Activity activity) {
        mActivity = activity;
    }

    /**
     * Builds on the Checkout held by BillingData, so BillingData.initBilling must already have run
     * or getInstance() returns null.
     */
    public void prepareCheckout() {
        mCheckout = Checkout.forActivity(mActivity, BillingData.getInstance().getCheckout());
        mCheckout.start();

        mCheckout.createPurchaseFlow(new RequestListener<Purchase>() {
            @Override
            public void onSuccess(@NonNull Purchase purchase) {
                // Throws a NullPointerException on the next line if the store reports a sku that
                // is not a key in PACK_SKUS_BY_NAME.
                PackSku packSku = Common.PACK_SKUS_BY_NAME.get(purchase.sku);
                // 4 = purchased
                packSku.setPurchaseStatus(4);
            }

            @Override
            public void onError(int response, @NonNull Exception e) {
                // Already owned, user cancel and account errors are passed over silently; any
                // other response code shows the generic purchase error dialog.
                if (response != ResponseCodes.ITEM_ALREADY_OWNED
                        && response != ResponseCodes.USER_CANCELED
                        && response != ResponseCodes.ACCOUNT_ERROR) {
                    AuxDialogs.showPurchaseErrorDialog(mActivity);
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Lets the library match purchase results meant for the flow created in prepareCheckout.
        mCheckout.onActivityResult(requestCode, resultCode, data);
    }

    public ActivityCheckout getCheckout() {
        return mCheckout;
    }

    public void onDestroy() {
        // Destroys the purchase flow before stopping the checkout, the reverse of how
        // prepareCheckout set them up.
        mCheckout.destroyPurchaseFlow();
        mCheckout.stop();
    }

}
