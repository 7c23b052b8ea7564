/*
 * Passes a query error to the caller's onFailed when notifyQueryOutFailed posts it to the UI
 * thread.
 */
package com.dradatro.topsdk.billing.manage;

import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.listener.TOPCallback;

final class FailureCallbackRunnable implements Runnable {

    final TOPCallback callback;
    final TOPError error;

    FailureCallbackRunnable(TOPCallback callback, TOPError error) {
        this.callback = callback;
        this.error = error;
    }

    @Override
    public void run() {
        this.callback.onFailed(error);
    }
}
