/*
 * Receives the product details queried before a payment and decides how the payment continues. An
 * OK code with at least one detail launches the purchase flow for the pay ID. An OK code with a
 * null or empty list fails the payment with error 70050, and any other code goes to
 * handleBillingResult.
 */
package com.dradatro.topsdk.billing.manage;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.dradatro.topsdk.core.error.TOPErrorUtils;

import java.util.List;

/**
 * 支付前查询商品详情，查到后发起支付
 */
final class ProductDetailsListener implements ProductDetailsResponseListener {

    final BillingManager manager;
    final String payId;
    final List<String> productIds;

    ProductDetailsListener(BillingManager manager, String payId, List<String> productIds) {
        this.manager = manager;
        this.payId = payId;
        this.productIds = productIds;
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> details) {
        // The product IDs are joined with &, e.g. [a, b] gives a&b, for the failure report and the
        // result handling.
        String products = String.join("&", productIds);
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (details != null && !details.isEmpty()) {
                manager.launchPurchaseFlow(payId, details);
            } else {
                manager.notifyPayFailed("queryProduct", TOPErrorUtils.getTopError(70050), payId, products, "");
            }
        } else {
            manager.handleBillingResult("queryProduct", payId, products, billingResult);
        }
    }
}
