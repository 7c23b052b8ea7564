/*
 * Immutable data handed to the game when a payment succeeds. PaySuccessRunnable fills payId with
 * the SDK pay ID and productId with the product string it was given, and takes channelOrderId and
 * purchaseToken from the Play purchase.
 */
package com.dradatro.topsdk.core.bean;

/**
 * 支付成功后回调给游戏的数据
 */
public class TOPPaymentData {

    private final String payId;
    private final String productId;
    private final String channelOrderId;
    private final String purchaseToken;

    public TOPPaymentData(String payId, String productId, String channelOrderId, String purchaseToken) {
        this.payId = payId;
        this.productId = productId;
        this.channelOrderId = channelOrderId;
        this.purchaseToken = purchaseToken;
    }

    public String getPayId() {
        return payId;
    }

    public String getProductId() {
        return productId;
    }

    public String getChannelOrderId() {
        return channelOrderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
