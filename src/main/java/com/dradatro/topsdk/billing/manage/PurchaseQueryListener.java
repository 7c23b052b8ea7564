/*
 * Receives the result of the owned-purchase query, logs its response code, and hands a non-empty
 * list to handlePurchases with false as the first argument. An error code, a null list or an empty
 * list stops here after the log line.
 */
package com.dradatro.topsdk.billing.manage;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.dradatro.topsdk.core.debug.TOPLog;

import java.util.List;

/**
 * 查询已拥有的商品，未消耗的购买交给 handlePurchases 补单
 */
final class PurchaseQueryListener implements PurchasesResponseListener {

    final BillingManager manager;

    PurchaseQueryListener(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        TOPLog.d("queryPurchases responseCode: " + billingResult.getResponseCode());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && !purchases.isEmpty()) {
            manager.handlePurchases(false, purchases);
        }
    }
}
