/*
 * Immutable pair of an order ID and its pay secret, both set once in the constructor and read only
 * through getters.
 */
package com.dradatro.topsdk.core.bean;

/**
 * 游戏服务端创建的订单：订单 ID 与支付密钥
 */
public class TOPOrderInfo {

    private final String orderId;
    private final String paySecret;

    public TOPOrderInfo(String orderId, String paySecret) {
        this.orderId = orderId;
        this.paySecret = paySecret;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPaySecret() {
        return paySecret;
    }
}
