/*
 * Continues handlePurchases for a purchase that carries an order ID. Once the local pay database
 * lookup by that ID returns, the entity goes to verifyPurchase for server checking; a failed
 * lookup is only logged with the purchase JSON.
 */
package com.dradatro.topsdk.billing.manage;

import com.android.billingclient.api.Purchase;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.debug.TOPLog;
import com.dradatro.topsdk.core.listener.TOPCallback;
import com.dradatro.topsdk.core.room.TOPPayEntity;

final class DbOrderQueryCallback implements TOPCallback {

    final BillingManager manager;
    final Purchase purchase;
    final String payId;
    final String products;

    DbOrderQueryCallback(Purchase purchase, BillingManager manager, String payId, String products) {
        this.manager = manager;
        this.purchase = purchase;
        this.payId = payId;
        this.products = products;
    }

    @Override
    public void onSuccess(Object object) {
        // verifyPurchase accepts a null entity and then relies on the purchase's own identifiers.
        TOPPayEntity topPayEntity = (TOPPayEntity) object;
        BillingManager.verifyPurchase(manager, purchase, topPayEntity);
    }

    @Override
    public void onFailed(TOPError error) {
        TOPLog.e("Query TOPPayDatabase Error");
        BillingManager.uploadPayLog("dbQueryProduct", "dbError", payId, products, false, error, purchase.getOriginalJson());
    }

}
