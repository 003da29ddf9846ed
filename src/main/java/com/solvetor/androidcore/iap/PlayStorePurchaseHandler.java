/*
 * Connects Google Play Billing to the game's purchase base class. The constructor builds a
 * BillingClient and starts setup, and a successful setup restores owned purchases. loadPrices
 * looks up SKU details for the MONEY store items and caches them in itemDetails on the libGDX
 * render thread, and buyItem needs that cache before it can launch the billing flow. Purchases
 * that arrive through onPurchasesUpdated or restorePurchases go through handlePurchase, which
 * checks the signature, state, SKU and token, reports completion, then consumes INSTANT items or
 * acknowledges the rest. A failed check calls purchaseFailed with a localized message and a short
 * failure code.
 */
package com.solvetor.androidcore.iap;

import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.solvetor.backendshared.GameId;
import com.solvetor.backendshared.objects.users.Order;
import com.solvetor.backendshared.objects.users.PurchaseType;
import com.solvetor.gamebase.httpcomms.ASyncCompletionListener;
import com.solvetor.gamebase.iap.ConsumptionType;
import com.solvetor.gamebase.iap.InAppPurchaseHandler;
import com.solvetor.gamebase.iap.StoreItem;
import com.solvetor.gamebase.iap.StoreList;
import com.solvetor.gamebase.localisation.LanguageManager;
import com.solvetor.gwtunsafehelper.security.RsaSecurity;
import com.solvetor.utils.errorhandling.ErrorHandler;
import com.solvetor.utils.logging.Logger;
import com.solvetor.utils.string.StringUtils;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registered as the BillingClient's PurchasesUpdatedListener, so the result of each billing flow
 * started by buyItem arrives in onPurchasesUpdated.
 */
public class PlayStorePurchaseHandler extends InAppPurchaseHandler implements PurchasesUpdatedListener {
    private static final String TAG = "Android IAP";
    private final AndroidApplication application;
    private final Context context;
    private BillingClient billingClient;
    /**
     * SKU details keyed by SKU, filled by UpdateStorePrices; buyItem can only start a flow for
     * SKUs already present here.
     */
    private final HashMap<String, SkuDetails> itemDetails = new HashMap<>();
    /**
     * Encoded key string that isPurchaseValid turns into a PublicKey to check each purchase
     * signature.
     */
    private final String publicRsaKey;

    public PlayStorePurchaseHandler(AndroidApplication application, String publicRsaKey, GameId id) {
        super(id);
        this.application = application;
        this.context = application.getContext();
        this.publicRsaKey = publicRsaKey;

        // Setup starts here; when it finishes with OK, the state listener calls restorePurchases.
        connectBillingClient();
    }

    private void connectBillingClient(){
        // The client is built once and reused by later reconnects; the billing library requires
        // enablePendingPurchases before build.
        if(billingClient == null) {
            billingClient = BillingClient.newBuilder(context)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();
        }
        // Starting only when not ready keeps repeated calls from billingClientIsReady from
        // restarting a live connection.
        if(!billingClient.isReady()) {
            billingClient.startConnection(billingClientStateListener);
        }
    }

    /**
     * Only an OK setup triggers a restore. A disconnect is ignored here; the next
     * billingClientIsReady call reconnects lazily.
     */
    BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult BillingResult) {
            if(BillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                restorePurchases();
            }
        }

        @Override
        public void onBillingServiceDisconnected() { }
    };

    @Override
    public void destroy(){
        // Failures while closing are logged rather than thrown, so shutdown continues.
        if(billingClient != null) {
            try {
                billingClient.endConnection();
            } catch (Exception e) {
                ErrorHandler.logError(e,true);
            }
        }
    }

    @Override
    public void restorePurchases() {
        // Returns early while the client or StoreList is not ready; the connect attempt made
        // inside will call this again once setup finishes with OK.
        if(!billingClientIsReady()){return;}

        // queryPurchases blocks, so it runs on a new thread, and handlePurchase, purchaseComplete
        // and purchaseFailed then run on that thread too.
        new Thread(){
            public void run() {
                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                List<Purchase> list = purchasesResult.getPurchasesList();
                if (list != null) {
                    for (Purchase Purchase : list) {
                        handlePurchase(Purchase);
                    }
                }
            }
        }.start();


    }

    @Override
    public void loadPrices(final StoreList storeList) {
        // Skipped silently when not ready; the caller has to call again later, since nothing here
        // retries loading prices.
        if(!billingClientIsReady()){  return;}

        loadPricesThread(storeList);
    }

    //checks the billing client is ready. Returns false if connection is being set up
    private boolean billingClientIsReady(){
        if(billingClient.isReady()) {
            //list might not be ready yet, to be called again soon
            return StoreList.isInitialised();
        } else {
            // Reconnecting only restores purchases on success; a pending price load is not
            // retried.
            connectBillingClient();
            return false;
        }
    }

    @Override
    public void buyItem(String itemSku, int quantity, final ASyncCompletionListener<?> completionListener) {
        // Null when prices have not been loaded or Play returned no details for this SKU.
        SkuDetails skuDetails = itemDetails.get(itemSku);
        if(skuDetails == null) {
            // Starts a fresh price load so a later attempt can succeed, while this attempt is
            // reported as failed with the generic ERROR message and no code.
            loadPrices(StoreList.get());
            purchaseFailed(getBillingError(BillingClient.BillingResponseCode.ERROR), null, null);
            return;
        }

        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();

        // The returned result only covers starting the flow; the purchase outcome comes later
        // through onPurchasesUpdated.
        BillingResult result = billingClient.launchBillingFlow(application, params);
        if(result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            purchaseFailed(getBillingError(result.getResponseCode()), Integer.toString(result.getResponseCode()), null);
        }
    }

    //gets error message associated with IAP error number
    private String getBillingError(int errorNumber){
        // Codes not listed go to the default case, so BILLING_UNAVAILABLE, for example, yields the
        // unknown-error text followed by its numeric code.
        switch (errorNumber){
            case BillingClient.BillingResponseCode.OK :
                return LanguageManager.getString("button-OK");
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED :
                return LanguageManager.getString("error-Billing_API_version_not_supported");
            case BillingClient.BillingResponseCode.USER_CANCELED :
                return LanguageManager.getString("error-Cancelled_by_the_user");
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE :
                return LanguageManager.getString("error-Requested_product_not_available_for_purchase");
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR :
            case BillingClient.BillingResponseCode.ERROR :
                return LanguageManager.getString("error-An_error_occurred_when_trying_to_purchase_the_item");
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED :
                return LanguageManager.getString("error-Failure_to_purchase_since_item_is_already_owned");
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED :
                return LanguageManager.getString("error-Failure_to_consume_since_item_is_not_owned");
            default:
                return LanguageManager.getString("error-Unknown_Error") + " " + errorNumber;
        }
    }

    private void loadPricesThread(final StoreList storeList){
        try {
            //check which items we need to query
            final ArrayList<String> ids = new ArrayList<>();
            // Only items whose type is MONEY are queried; if none match, an empty SKU list is
            // sent.
            for(StoreItem storeItem : storeList.getMoneyItems()) {
                if(storeItem.getPurchaseType() == PurchaseType.MONEY) {
                    ids.add(storeItem.getId());
                }
            }

            SkuDetailsParams.Builder SkuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
            SkuDetailsParamsBuilder.setSkusList(ids).setType(BillingClient.SkuType.INAPP);
            // The try block covers building and sending the query only; the callback runs later,
            // outside it.
            billingClient.querySkuDetailsAsync(SkuDetailsParamsBuilder.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult BillingResult,
                                                         List<SkuDetails> skuDetailsList) {
                            handleLoadPricesResponse(BillingResult, skuDetailsList, storeList);
                        }
                    });
        } catch (Exception e) {
            ErrorHandler.logError(e,true);
        }
    }


    private void handleLoadPricesResponse(BillingResult BillingResult,
                                          final List<SkuDetails> skuDetailsList, final StoreList storeList){
        // A non-OK result or a null list is dropped without reporting, leaving itemDetails
        // unchanged so buyItem keeps failing and reloading.
        if (BillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (skuDetailsList == null) {
                return;
            }
            // Posting to the libGDX render thread makes the itemDetails and store list updates
            // happen on the game thread.
            Gdx.app.postRunnable(new Runnable() {

                @Override
                public void run() {
                    UpdateStorePrices(skuDetailsList, storeList);
                }
            });
        }
    }

    private void UpdateStorePrices(List<SkuDetails> skuDetailsList, StoreList storeList){
        for (SkuDetails skuDetails : skuDetailsList) {
            itemDetails.put(skuDetails.getSku(), skuDetails);
            // Micros are converted to a decimal amount, e.g. 1990000 micros becomes 1.99, passed
            // alongside the formatted price text and currency code.
            storeList.addProductPrice(skuDetails.getSku(), skuDetails.getPrice(),
                    (double )skuDetails.getPriceAmountMicros() / 1000000d, skuDetails.getPriceCurrencyCode());
        }
    }

    /**
     * purchaseComplete runs before the Play consume or acknowledge call, so the game is told of
     * the purchase without waiting for that server response.
     */
    private void consumePurchase(Purchase purchase){
        StoreItem item = StoreList.get().getItem(purchase.getSku());

        //complete purchase locally before consuming with server
        purchaseComplete(purchase.getOriginalJson(), purchase.getSignature(), purchase.getSku(),
                purchase.getOrderId());

        //only actually consume item if it is truly consumable
        if(item != null && item.getConsumptionType() == ConsumptionType.INSTANT){
            // Consuming removes ownership so the item can be bought again; non-INSTANT items stay
            // owned and so reappear in every restore and reach purchaseComplete again.
            confirmConsumeWithServer(purchase);
        } else {
            //step 2: acknowledge it
            acknowledgeWithServer(purchase);
        }
    }

    private void acknowledgeWithServer(Purchase purchase){
        // Restored purchases that are already acknowledged are skipped; a failed acknowledgement
        // is only logged.
        if(!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken());
            AcknowledgePurchaseParams params = builder.build();
            AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    int responseCode = billingResult.getResponseCode();
                    if (responseCode != BillingClient.BillingResponseCode.OK) {
                        ErrorHandler.logError("Purchase Ack Failure: " + getBillingError(responseCode), true);
                    }
                }
            };
            billingClient.acknowledgePurchase(params, listener);
        }
    }

    /**
     * A failed consume is only logged, so the purchase stays owned and is handled again by the
     * next restore.
     */
    private void confirmConsumeWithServer(Purchase purchase){
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    ErrorHandler.logError("onConsumeResponse: " + getBillingError(responseCode), true);
                }
            }
        };

        billingClient.consumeAsync(consumeParams, listener);

    }

    /**
     * Checks run in order and the first failure reports its own code and returns false; a null
     * purchase fails with "no-purchase-data".
     */
    public boolean isPurchaseValid(Purchase purchase){
        if(purchase == null) {
            purchaseFailed(LanguageManager.formatString("error-Purchase_could_not_be_completed"),
                    "no-purchase-data", null);
            return false;
        }
        // verify receipt with public RSA key generated in developer console
        String json = purchase.getOriginalJson();
        String signature = purchase.getSignature();
        // The key is rebuilt from the encoded string on every call.
        final PublicKey publicKey = RsaSecurity.generatePublicKey(publicRsaKey);
        boolean verified = RsaSecurity.verify(publicKey, json, signature);
        if (!verified) {
            purchaseFailed(LanguageManager.getString("error-An_error_occurred_when_trying_to_purchase_the_item"),
                    "invalid-rsa-key", null);
            return false;
        }

        // A pending purchase fails here with "state-not-purchased" and is neither consumed nor
        // acknowledged.
        if(purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            purchaseFailed(LanguageManager.formatString("error-Purchase_could_not_be_completed"),
                    "state-not-purchased", null);
            return false;
         }

        if(StringUtils.isNullOrEmpty(purchase.getSku())) {
            purchaseFailed(LanguageManager.formatString("error-Purchase_could_not_be_completed"),
                    "no-product-code", null);
            return false;
        }

        // The SKU must also exist in the game's StoreList, or the purchase is rejected as
        // "item-not-found".
        if(StoreList.get().getItem(purchase.getSku()) == null){
            purchaseFailed(LanguageManager.formatString("error-Purchase_could_not_be_completed"),
                    "item-not-found", null);
            return false;
        }
        return true;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                                   List<Purchase> purchases) {
        try {
            Logger.log(TAG, "onPurchasesUpdated " + billingResult.getResponseCode());
            int responseCode = billingResult.getResponseCode();
            // A cancel reports the USER_CANCELED message; OK with a null list reports the
            // "button-OK" text with code "0".
            if(responseCode != BillingClient.BillingResponseCode.OK || purchases == null) {
                purchaseFailed(getBillingError(responseCode), Integer.toString(responseCode), null);
                return;
            }

            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } catch (Exception e) {
            // Any exception thrown while handling the purchases is logged instead of reaching the
            // billing library.
            ErrorHandler.logError(e, true);
        }
    }

    private void handlePurchase(final Purchase purchase){
        if(!isPurchaseValid(purchase)) {return;}

        // The token is needed for the consume and acknowledge calls made in consumePurchase.
        if(StringUtils.isNullOrEmpty(purchase.getPurchaseToken())) {
            purchaseFailed(LanguageManager.formatString("error-Purchase_could_not_be_completed"),
                    "no-purchase-token", null);
            return;
        }
        consumePurchase(purchase);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restoring on resume picks up purchases finished while the game was paused or made
        // outside it.
        restorePurchases();
    }

    @Override
    public boolean consumeOrder(Order order) {
        return false;
    }

    @Override
    protected String getStore() {
        // Store identifier string reported to the base class.
        return "play-store";
    }

    @Override
    public boolean supportsPurchases(){
        return true;
    }

}
