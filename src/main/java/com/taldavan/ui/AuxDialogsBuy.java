/*
 * Shows a dialog offering one pack for its store price and starts an in-app purchase when the user
 * confirms. The purchase goes through the ActivityCheckout held by the caller's
 * ActivityCheckoutWrapper, so prepareCheckout must already have run on that wrapper. The result is
 * delivered to the purchase flow that the wrapper registered, which updates the PackSku's status.
 * Confirming also sends an analytics event, and cancelling closes the dialog.
 */
package com.taldavan.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.taldavan.R;
import com.taldavan.application.ActivityCheckoutWrapper;
import com.taldavan.application.TaldavanApplication;
import com.taldavan.model.PackSku;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.ProductTypes;

final class AuxDialogsBuy {
    /**
     * Private so the class works only as a holder of static helpers.
     */
    private AuxDialogsBuy() {

    }

    public static void showBuyDialog(final Context context, ActivityCheckoutWrapper checkoutWrapper, final PackSku packSku) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Read once when the dialog is built; the confirm handler keeps using this instance even
        // if the wrapper is set up again later.
        final ActivityCheckout checkout = checkoutWrapper.getCheckout();

        LayoutInflater inflater =
                (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout dialoglayout = (LinearLayout) inflater.inflate(R.layout.dialog_buy_avatar, null);
        builder.setView(dialoglayout);

        TextView titleText = dialoglayout.findViewById(R.id.dialog_title);

        // The title string formats in the price that BillingData copied from the store, so it
        // shows whatever the PackSku holds at the moment the dialog opens.
        titleText.setText(context.getResources().getString(R.string.buy_avatar_dialog_title, packSku.getPrice()));

        builder.setCancelable(true)
                .setPositiveButton(R.string.buy, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Defers the request until billing is ready; if it already is, the
                        // listener runs straight away.
                        checkout.whenReady(new Checkout.ListenerAdapter() {
                            @Override
                            public void onReady(@NonNull BillingRequests requests) {
                                // Uses the purchase flow that
                                // ActivityCheckoutWrapper.prepareCheckout created, so the result
                                // reaches its success and error handlers.
                                requests.purchase(ProductTypes.IN_APP, packSku.getId(), null, checkout.getPurchaseFlow());
                            }
                        });
                        // The event is sent on every confirm, before and regardless of the
                        // purchase outcome, with a fixed action label for every pack.
                        Tracker tracker = TaldavanApplication.getInstance().getTracker();
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("inapp_purchase_buy")
                                .setAction("chr_sp2_10char")
                                .build());
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
