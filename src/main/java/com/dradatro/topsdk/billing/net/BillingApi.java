/*
 * Posts a purchase to /pay/verify with the SDK order ID, its pay secret, the product ID, and the
 * purchase's token, order ID and signature. The server's JSON reply is not read: on success the
 * original Purchase object is handed back, so the callback receives the purchase and not the
 * reply, and on failure the error is passed through.
 */
package com.dradatro.topsdk.billing.net;

import com.android.billingclient.api.Purchase;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.listener.TOPCallback;
import com.dradatro.topsdk.core.net.TOPHttp;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付凭证校验接口
 */
public final class BillingApi {

    private static final BillingApi INSTANCE = new BillingApi();

    private BillingApi() {
    }

    public static BillingApi getInstance() {
        return INSTANCE;
    }

    /**
     * 服务端确认后回调 onSuccess(purchase)
     */
    public void verifyPurchase(String paySecret, String payId, String productId, final Purchase purchase,
                               final TOPCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The SDK's own pay ID goes out as orderId, while the store's order ID goes out as
        // channelOrderId.
        params.put("orderId", payId);
        params.put("secret", paySecret);
        params.put("productId", productId);
        params.put("purchaseToken", purchase.getPurchaseToken());
        params.put("channelOrderId", purchase.getOrderId());
        params.put("signature", purchase.getSignature());
        TOPHttp.post("/pay/verify", params, new TOPCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                callback.onSuccess(purchase);
            }

            @Override
            public void onFailed(TOPError error) {
                callback.onFailed(error);
            }
        });
    }
}
