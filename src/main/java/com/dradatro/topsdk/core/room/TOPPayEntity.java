/*
 * Plain holder for one pay_order row, filled field by field in TOPPayDBManager.query.
 */
package com.dradatro.topsdk.core.room;

/**
 * 本地保存的支付订单
 */
public class TOPPayEntity {

    public String orderId;
    public String secret;
    public String productId;
    public String productType;
    public String currency;
    public double amount;
    public String channelOrderId;
}
