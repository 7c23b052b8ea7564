/*
 * Called with the local order row found for a purchase, it writes the purchase's Play order ID
 * onto that row, keyed by the row's orderId. A null row is skipped without any log, while a lookup
 * failure is reported with an empty order ID, the product string and the purchase JSON.
 */
package com.dradatro.topsdk.billing.manage;

import com.android.billingclient.api.Purchase;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.listener.TOPCallback;
import com.dradatro.topsdk.core.room.TOPPayDBManager;
import com.dradatro.topsdk.core.room.TOPPayEntity;

/**
 * 支付成功后把 Google 订单号记到本地订单上，补单时可按它找回订单
 */
final class PayEntityCallback implements TOPCallback {

    final Purchase purchase;
    final String products;

    PayEntityCallback(Purchase purchase, String products) {
        this.purchase = purchase;
        this.products = products;
    }

    @Override
    public void onSuccess(Object object) {
        TOPPayEntity entity = (TOPPayEntity) object;
        if (entity != null) {
            TOPPayDBManager.updateChannelOrderId(entity.orderId, purchase.getOrderId());
        }
    }

    @Override
    public void onFailed(TOPError error) {
        BillingManager.uploadPayLog("dbQueryProduct", "dbError", "", products, false, error, purchase.getOriginalJson());
    }
}
