/*
 * Shows the purchase error alert with a single OK button; its null listener means tapping OK only
 * dismisses the dialog.
 */
package com.taldavan.ui;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.taldavan.R;

public final class AuxDialogs {
    private AuxDialogs() {

    }

    public static void showPurchaseErrorDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.purchase_error)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
