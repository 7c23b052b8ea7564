/*
 * Builds a TOPPaymentData from the pay ID, the product string and the purchase's order ID and
 * token, then passes it to the manager's payCallback. The callback is read when run executes, and
 * if it is null at that moment the result is dropped.
 */
package com.dradatro.topsdk.billing.manage;

import com.android.billingclient.api.Purchase;
import com.dradatro.topsdk.core.bean.TOPPaymentData;

/**
 * Delivers a purchase to the caller. It is posted with runOnUiThread.
 */
final class PaySuccessRunnable implements Runnable {

    final Purchase purchase;
    final BillingManager manager;
    final String products;
    final String payId;

    PaySuccessRunnable(Purchase purchase, BillingManager manager, String products, String payId) {
        this.purchase = purchase;
        this.manager = manager;
        this.products = products;
        this.payId = payId;
    }

    @Override
    public void run() {
        if (manager.payCallback != null) {
            manager.payCallback.onSuccess(new TOPPaymentData(payId, products, purchase.getOrderId(), purchase.getPurchaseToken()));
        }
    }
}
