/*
 * Passes the product details JSON to the caller's onSuccess when notifyQueryOutSuccess posts it to
 * the UI thread.
 */
package com.dradatro.topsdk.billing.manage;

import com.dradatro.topsdk.core.listener.TOPCallback;

final class SuccessCallbackRunnable implements Runnable {

    final TOPCallback callback;
    final String productJson;

    SuccessCallbackRunnable(TOPCallback callback, String productJson) {
        this.callback = callback;
        this.productJson = productJson;
    }

    @Override
    public void run() {
        this.callback.onSuccess(productJson);
    }
}
