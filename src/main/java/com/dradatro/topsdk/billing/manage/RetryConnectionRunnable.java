/*
 * Runs one delayed reconnect attempt scheduled by BillingManager. It raises the shared retry
 * count, logs the attempt and restarts the connection with the manager as listener, so the result
 * returns to the manager's setup or disconnect callback.
 */
package com.dradatro.topsdk.billing.manage;

import com.dradatro.topsdk.core.debug.TOPLog;

final class RetryConnectionRunnable implements Runnable {

    final BillingManager manager;

    RetryConnectionRunnable(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        TOPLog.d("Retry ServiceConnection");
        // Raised before reconnecting, since the next callback compares this count against three to
        // decide whether to retry again.
        manager.retryCount++;
        BillingManager.uploadPayLog("serviceConnection", "initPay", "", "", false, null, "Try retrying count =" + (manager.retryCount + 1));
        manager.billingClient.startConnection(manager);
    }
}
