// Stand-in for Google Play Billing's BillingClient: connects at once and answers as for an unpaid user.
// Owned purchases and SKU details are empty unless a test sets them with setPurchasesForTest and
// setSkuDetailsForTest.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static List<Purchase> purchasesForTest = Collections.emptyList();
    private static List<SkuDetails> skuDetailsForTest = Collections.emptyList();
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        // Ignores the context, and build checks nothing, where Play Billing throws without a
        // listener or with pending purchases not enabled.
        return new Builder();
    }

    /** Test-only: the purchases queryPurchases reports from now on (null for none). */
    public static synchronized void setPurchasesForTest(List<Purchase> purchases) {
        purchasesForTest = purchases == null ? Collections.emptyList() : new ArrayList<>(purchases);
    }

    /** Test-only: the SKU details querySkuDetailsAsync answers from now on (null for none). */
    public static synchronized void setSkuDetailsForTest(List<SkuDetails> skuDetails) {
        skuDetailsForTest = skuDetails == null ? Collections.emptyList() : new ArrayList<>(skuDetails);
    }

    private static synchronized List<SkuDetails> skuDetailsForTest() {
        return new ArrayList<>(skuDetailsForTest);
    }

    private static synchronized List<Purchase> purchasesForTest() {
        return new ArrayList<>(purchasesForTest);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Always reports setup OK on a later main-looper turn, and never calls
        // onBillingServiceDisconnected.
        MAIN.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        ready = false;
    }

    /** Always answers OK: the list is empty unless a test has set purchases. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(purchasesForTest());
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        // Answers with every set detail, whatever SKUs params ask for.
        MAIN.post(() -> responseListener.onSkuDetailsResponse(
                new BillingResult(BillingResponseCode.OK), skuDetailsForTest()));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Shows no purchase screen: each flow ends as USER_CANCELED with null purchases.
        MAIN.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        MAIN.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        MAIN.post(() -> responseListener.onConsumeResponse(
                new BillingResult(BillingResponseCode.OK), params.getPurchaseToken()));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }
}
