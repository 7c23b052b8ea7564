/*
 * Continues handlePurchases for a purchase with no order ID, after the local pay database is
 * searched by the Play order ID. A match goes to verifyPurchase; a failed lookup is logged under
 * its own event.
 */
package com.dradatro.topsdk.billing.manage;

import com.android.billingclient.api.Purchase;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.debug.TOPLog;
import com.dradatro.topsdk.core.listener.TOPCallback;
import com.dradatro.topsdk.core.room.TOPPayEntity;

/**
 * SDK 回调，查询支付订单的回调
 */
final class GuessOrderQueryCallback implements TOPCallback {

    final BillingManager manager;
    final Purchase purchase;
    final String payId;
    final String products;

    GuessOrderQueryCallback(Purchase purchase, BillingManager manager, String payId, String products) {
        this.manager = manager;
        this.purchase = purchase;
        this.payId = payId;
        this.products = products;
    }

    @Override
    public void onSuccess(Object object) {
        TOPPayEntity topPayEntity = (TOPPayEntity) object;
        BillingManager.verifyPurchase(manager, purchase, topPayEntity);
    }

    @Override
    public void onFailed(TOPError error) {
        TOPLog.e("Query TOPPayDatabase Error");
        // payId here is empty or null, since this path is taken only when the purchase has no
        // order ID.
        BillingManager.uploadPayLog("guessDBQueryProduct", "dbError", payId, products, false, error, purchase.getOriginalJson());
    }

}
