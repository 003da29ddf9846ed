/*
 * Abstract bridge to a platform store: subclasses implement buying, price loading, restoring and
 * consuming, and call purchaseComplete or purchaseFailed when store events arrive.
 * purchaseComplete does not add an order the current user already holds; it only asks
 * PurchaseManager to process the pending orders. For a new order, when sync is supported it posts
 * a ProcessPurchaseRequest to the server and processes orders after the sync response is applied.
 * Otherwise it records an Order locally and processes it at once. Failures are logged and
 * forwarded to PurchaseManager.purchaseFailed, which shows the message and notifies listeners.
 */
package com.solvetor.gamebase.iap;

import com.solvetor.backendshared.GameId;
import com.solvetor.backendshared.objects.users.Order;
import com.solvetor.backendshared.objects.users.PurchaseType;
import com.solvetor.backendshared.requests.ProcessPurchaseRequest;
import com.solvetor.backendshared.responses.SyncUserResponse;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.httpcomms.ASyncCompletionListener;
import com.solvetor.gamebase.httpcomms.WebserviceRequest;
import com.solvetor.gamebase.httpcomms.WebserviceResponse;
import com.solvetor.gamebase.localisation.LanguageManager;
import com.solvetor.gamebase.settings.CommonSettings;
import com.solvetor.gamebase.users.SyncManager;
import com.solvetor.utils.errorhandling.ErrorHandler;
import com.solvetor.utils.gdxjson.JsonManager;
import com.solvetor.utils.logging.Logger;
import com.solvetor.utils.string.StringUtils;

public abstract class InAppPurchaseHandler {

   private static final String TAG = "InAppPurchaseHandler";

   private final GameId gameId;

   public InAppPurchaseHandler(GameId gameId) {
      this.gameId = gameId;
   }

   public abstract boolean supportsPurchases();

   public abstract void destroy();

   /**
    * Only message reaches the player, through PurchaseManager and the processor's showError. The
    * technical text and the stack trace go to the log only.
    */
   protected void purchaseFailed(String message, String technicalMessage, Throwable exception) {
      Logger.log(TAG, message);
      if (!StringUtils.isNullOrEmpty(technicalMessage)) {
         Logger.log(TAG, technicalMessage);
      }
      if (exception != null) {
         Logger.log(TAG, ErrorHandler.getStackTraceStr(exception));
      }
      PurchaseManager.get().purchaseFailed(message);
   }

   /**
    * This is an empty hook, so by default a cancelled purchase notifies neither the processor nor
    * any listener.
    */
   protected void purchaseCancelled() {

   }

   protected void purchaseComplete(String purchaseData, String signature, String itemId, String orderId) {
      if (ScribbleGame.userManager.getMe().getOrder(orderId) != null) {
         //The order is already known, so don't add it again, just process orders (there may be pending ones)
         PurchaseManager.get().processOrders();
      } else {
         if (SyncManager.gameSupportsSync()) {
            ProcessPurchaseRequest request = new ProcessPurchaseRequest();
            request.gameId = gameId;
            request.userId = ScribbleGame.userManager.getMe().getId();
            request.store = getStore();
            request.purchaseData = purchaseData;
            request.signature = signature;
            request.orderId = orderId;
            request.itemId = itemId;
            // Quantity is always 1, because purchaseComplete receives no quantity from the store
            // subclass.
            request.quantity = 1;
            // Any build that is not a release build sends the purchase flagged as a test.
            request.isTest = !CommonSettings.isRelease();
            sendPurchaseToServer(request);
         } else {
            //Process the purchase locally
            ScribbleGame.userManager.getMe().addOrder(new Order(orderId, getStore(), itemId, 1, PurchaseType.MONEY));
            PurchaseManager.get().processOrders();
         }
      }
   }

   private void sendPurchaseToServer(ProcessPurchaseRequest request) {
      try {
         WebserviceRequest servReq = new WebserviceRequest(CommonSettings.getAppEngineURL() + "service/purchase", request);
         servReq.doRequest(new WebserviceResponse() {
            @Override
            public void handleHttpResponse(Data httpResponse) {
               // An exception while parsing or applying the response is only logged;
               // purchaseFailed is not called on this path.
               try {
                  SyncUserResponse result = JsonManager.getObject(httpResponse.responseString, SyncUserResponse.class);
                  if (result.wasError()) {
                     ErrorHandler.logError(result.getErrorDetails(), true);
                     InAppPurchaseHandler.this.purchaseFailed(LanguageManager.formatString("error-Purchase_could_not_be_completed"), result.getExceptionClass(), null);
                  } else {
                     Logger.log(TAG, "Successful purchase response from server");
                     // processOrders scans the current user's CREATED orders, so it runs only
                     // after the response has been handed to SyncManager.
                     SyncManager.get().handleSyncResponse(result, null);
                     PurchaseManager.get().processOrders();
                  }
               } catch (Exception e) {
                  ErrorHandler.logError(e, true);
               }
            }

            @Override
            public void failed(Throwable t) {
               ErrorHandler.logError(t, true);
               InAppPurchaseHandler.this.purchaseFailed(LanguageManager.formatString("error-Purchase_could_not_be_completed"), null, t);
            }

            @Override
            public void cancelled() {
               // A cancelled HTTP request is reported to the player as a failed purchase, with
               // "cancelled" as the technical text.
               InAppPurchaseHandler.this.purchaseFailed(LanguageManager.formatString("error-Purchase_could_not_be_completed"), "cancelled", null);
            }
         });
      } catch (Exception e) {
         // An exception while building or sending the request is only printed. No failure reaches
         // PurchaseManager or its listeners.
         e.printStackTrace();
      }
   }

   protected abstract String getStore();

   public abstract void buyItem(String id, int quantity, ASyncCompletionListener<?> listener);

   public abstract void loadPrices(StoreList storeList);

   public abstract void restorePurchases();

   public abstract boolean consumeOrder(Order order);

   public void onResume() {

   }
}
