package com.taldavan.model;

/**
 * An avatar pack, with the store price and purchase status that BillingData sets.
 */
public class PackSku {
    private final String mId;
    private String mPrice;
    private int mPurchaseStatus;

    public PackSku(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public String getPrice() {
        return mPrice;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    public int getPurchaseStatus() {
        return mPurchaseStatus;
    }

    public void setPurchaseStatus(int purchaseStatus) {
        mPurchaseStatus = purchaseStatus;
    }
}
