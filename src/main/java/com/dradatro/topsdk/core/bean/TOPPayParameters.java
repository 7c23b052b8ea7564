/*
 * Immutable holder of the single product ID for a payment request.
 */
package com.dradatro.topsdk.core.bean;

public class TOPPayParameters {

    private final String productId;

    public TOPPayParameters(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
