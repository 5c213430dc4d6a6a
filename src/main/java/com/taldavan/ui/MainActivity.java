/*
 * Builds a vertical list with one button per pack, in the insertion order of Common's map,
 * labelled with the SKU id. One ActivityCheckoutWrapper follows the activity's life: it is
 * prepared in onCreate, given each activity result and released in onDestroy. Each button opens
 * the buy dialog for its own pack through that wrapper.
 */
package com.taldavan.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.taldavan.application.ActivityCheckoutWrapper;
import com.taldavan.application.Common;
import com.taldavan.model.PackSku;

/** The start: lists the packs and opens the buy dialog of the one picked. */
public class MainActivity extends Activity {
    /**
     * Created with this activity and held for its whole life; the tests read it by this field name
     * through reflection, so renaming it breaks them.
     */
    private final ActivityCheckoutWrapper mCheckoutWrapper = new ActivityCheckoutWrapper(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCheckoutWrapper.prepareCheckout();

        LinearLayout packsLayout = new LinearLayout(this);
        packsLayout.setOrientation(LinearLayout.VERTICAL);
        // The loop variable is final so each click listener keeps its own pack; the second button
        // is chr_sp2_10char because the map keeps insertion order.
        for (final PackSku packSku : Common.PACK_SKUS_BY_NAME.values()) {
            Button packButton = new Button(this);
            packButton.setText(packSku.getId());
            packButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    AuxDialogsBuy.showBuyDialog(MainActivity.this, mCheckoutWrapper, packSku);
                }
            });
            packsLayout.addView(packButton);
        }
        setContentView(packsLayout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The store's purchase answer arrives here, and the wrapper must see it for a purchase
        // started from the buy dialog to finish.
        mCheckoutWrapper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        mCheckoutWrapper.onDestroy();
        super.onDestroy();
    }
}
