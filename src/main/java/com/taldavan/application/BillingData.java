/*
 * Sets up in-app billing once for the whole app and fills each PackSku with its store price and
 * purchase state. initBilling publishes the instance for getInstance, builds the Billing and a
 * Checkout for all known SKU ids, then connects and starts the checkout. When the checkout is
 * ready it either retries setup after a delay, if billing is unsupported, or loads the inventory
 * on the main thread. The inventory load repeats until the store returns as many SKUs as
 * PACK_SKUS_BY_NAME holds, and only then are prices and states copied into the PackSku objects.
 */
package com.taldavan.application;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.taldavan.model.PackSku;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Cache;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Products;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.Sku;

public class BillingData {

    /**
     * Null until initBilling runs, so callers of getInstance must not run before that.
     */
    private static BillingData sInstance;
    private final Context mContext;
    private Checkout mCheckout;
    private Billing mBilling;

    /**
     * Delay in milliseconds before each retry of checkout setup or inventory loading.
     */
    private static final int BILLING_INIT_TIMEOUT = 5000;

    public static BillingData getInstance() {
        return sInstance;
    }

    public BillingData(Context context) {
        mContext = context;
    }

    void initBilling() {
        sInstance = this;
        prepareBilling();
        prepareCheckout();
        connectBilling();
    }

    private void prepareBilling() {
        mBilling = new Billing(mContext, new Billing.DefaultConfiguration() {
            @Override
            @NonNull
            public String getPublicKey() {
                return Common.MARKET_TOKEN;
            }

            @Override
            public Cache getCache() {
                // No cache: a reload after a partial inventory must reach the store again.
                return null;
            }
        });
    }

    private void prepareCheckout() {
        // Offers every key of PACK_SKUS_BY_NAME as an in-app product id, so the store is queried
        // for exactly the locally known packs.
        mCheckout = Checkout.forApplication(mBilling, Products.create()
                .add(ProductTypes.IN_APP, new ArrayList<>(Common.PACK_SKUS_BY_NAME.keySet())));
    }

    private void connectBilling() {
        mBilling.connect();
        startCheckout();
    }

    private void startCheckout() {

        // Builds a fresh Checkout on every call, so each retry starts on a new instance after the
        // previous one was stopped.
        prepareCheckout();
        mCheckout.start();

        mCheckout.whenReady(new Checkout.ListenerAdapter() {
            public void onReady(@NonNull BillingRequests requests, @NonNull final String product, boolean billingSupported) {
                // With billing unsupported the setup is retried every 5000 ms with no limit.
                if (!billingSupported) {
                    // Retry the whole checkout setup after a delay
                    new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {
                        public void run() {
                            mCheckout.stop();
                            startCheckout();
                        }
                    }, BILLING_INIT_TIMEOUT);
                } else {
                    new Handler(mContext.getMainLooper()).post(new Runnable() {
                        public void run() {
                            loadInventory();
                        }
                    });
                }
            }
        });
    }

    private void loadInventory() {
        mCheckout.loadInventory().load().whenLoaded(new Inventory.Listener() {
            public void onLoaded(@NonNull Inventory.Products products) {
                final Inventory.Product inAppProduct = products.get(ProductTypes.IN_APP);
                final Set<String> characterSkuIds = Common.PACK_SKUS_BY_NAME.keySet();
                final List<Sku> skus = inAppProduct.getSkus();
                // Counts are compared rather than ids, so a partial answer, for example 2 SKUs
                // back when 3 are known, schedules another load 5000 ms later.
                if (skus.size() != characterSkuIds.size()) {
                    new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {
                        public void run() {
                            loadInventory();
                        }
                    }, BILLING_INIT_TIMEOUT);

                } else {
                    BillingData.this.updateSkus(inAppProduct, skus, characterSkuIds);
                }
            }
        });
    }

    private void updateSkus(Inventory.Product inAppProduct, List<Sku> skus, Set<String> characterSkuIds) {
        for (Sku sku : skus) {
            // Counts already match here, so any store id outside the known set is treated as fatal
            // rather than skipped.
            if (!characterSkuIds.contains(sku.id)) {
                throw new RuntimeException("malformed sku");
            }
            // A null result means no purchase of this SKU is in the PURCHASED state.
            final Purchase purchase = inAppProduct.getPurchaseInState(sku, Purchase.State.PURCHASED);
            PackSku packSku = Common.PACK_SKUS_BY_NAME.get(sku.id);
            packSku.setPrice(sku.price);
            // 3 = available for purchase, 4 = purchased
            packSku.setPurchaseStatus(purchase == null ? 3 : 4);
        }
    }

    /**
     * Synchronized for callers on other threads, while startCheckout replaces mCheckout without
     * taking this lock.
     */
    public synchronized Checkout getCheckout() {
        return mCheckout;
    }

}
