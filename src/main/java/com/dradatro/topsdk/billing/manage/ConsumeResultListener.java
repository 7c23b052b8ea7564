/*
 * Handles the Play Billing consume reply for one purchase. With an OK code it deletes the local
 * order row, using the order ID that BillingManager derives from the entity, and logs success with
 * the purchase JSON. Any other code leaves the row in place and logs the response code and debug
 * message instead.
 */
package com.dradatro.topsdk.billing.manage;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.dradatro.topsdk.core.room.TOPPayDBManager;
import com.dradatro.topsdk.core.room.TOPPayEntity;

/**
 * 消耗成功后删除本地订单
 */
final class ConsumeResultListener implements ConsumeResponseListener {

    final BillingManager manager;
    final Purchase purchase;
    final TOPPayEntity entity;

    ConsumeResultListener(BillingManager manager, Purchase purchase, TOPPayEntity entity) {
        this.manager = manager;
        this.purchase = purchase;
        this.entity = entity;
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        String orderId = manager.orderIdOf(entity);
        String products = BillingManager.joinPurchaseProducts(purchase);
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            TOPPayDBManager.deleteFormOrderId(orderId);
            BillingManager.uploadPayLog("consume", "consumePurchase", orderId, products, true, null, purchase.getOriginalJson());
        } else {
            // The detail text joins code and message without a separator, e.g. code 6 and message
            // X give code:6msg:X.
            BillingManager.uploadPayLog("consume", "consumePurchase", orderId, products, false, null,
                    "code:" + billingResult.getResponseCode() + "msg:" + billingResult.getDebugMessage());
        }
    }
}
