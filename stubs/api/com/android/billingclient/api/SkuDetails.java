// Stand-in for Google Play Billing's SkuDetails: an item's price, read from its JSON description.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the id and price fields are read here; the library's class also exposes the title,
 * description, type and the original JSON.
 */
public final class SkuDetails {
    private final String sku;
    private final String price;
    private final String priceCurrencyCode;
    private final long priceAmountMicros;

    public SkuDetails(String originalJson) throws JSONException {
        JSONObject json = new JSONObject(originalJson);
        sku = json.optString("productId", null);
        price = json.optString("price", null);
        priceCurrencyCode = json.optString("price_currency_code", null);
        priceAmountMicros = json.optLong("price_amount_micros");
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }
}
