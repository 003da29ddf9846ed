// Stand-in for Google Play Billing's Purchase: a purchase read from its order JSON and signature.
// In the JSON, "purchaseState" 0 (or absent) means purchased and 4 means pending, as Play sends it.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public final class Purchase {
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String orderId;
    private final String purchaseToken;
    private final int purchaseState;
    private final boolean acknowledged;

    public Purchase(String originalJson, String signature) throws JSONException {
        JSONObject json = new JSONObject(originalJson);
        this.originalJson = originalJson;
        this.signature = signature;
        sku = json.optString("productId", null);
        orderId = json.optString("orderId", null);
        purchaseToken = json.optString("purchaseToken", null);
        switch (json.optInt("purchaseState", 0)) {
            case 0 -> purchaseState = PurchaseState.PURCHASED;
            case 4 -> purchaseState = PurchaseState.PENDING;
            default -> purchaseState = PurchaseState.UNSPECIFIED_STATE;
        }
        acknowledged = json.optBoolean("acknowledged", false);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    /**
     * Unlike the public class, this holds only the purchase list; the library's PurchasesResult
     * also carries a billing result and response code.
     */
    public static final class PurchasesResult {
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
