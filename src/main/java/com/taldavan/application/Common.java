package com.taldavan.application;

import com.taldavan.model.PackSku;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Common {
    private Common() {

    }

    /** No key: the app's Play licence key is not in the repository, so every signature fails. */
    public static final String MARKET_TOKEN = "not-in-repository";

    /** The 4 known avatar packs, by SKU id. */
    public static final Map<String, PackSku> PACK_SKUS_BY_NAME = new LinkedHashMap<>();

    static {
        for (int pack = 1; pack <= 4; pack++) {
            String skuId = "chr_sp" + pack + "_10char";
            PACK_SKUS_BY_NAME.put(skuId, new PackSku(skuId));
        }
    }
}
