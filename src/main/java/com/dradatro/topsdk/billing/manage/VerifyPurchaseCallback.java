/*
 * Continues after server verification. On success the object is the Purchase passed back by the
 * verify call, and it is consumed together with the local order entity. On failure only a verify
 * log with the entity's order ID and the error is uploaded, and no consume happens.
 */
package com.dradatro.topsdk.billing.manage;

import com.android.billingclient.api.Purchase;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.listener.TOPCallback;
import com.dradatro.topsdk.core.room.TOPPayEntity;

/**
 * 服务端校验通过后消耗商品，失败只上报日志
 */
final class VerifyPurchaseCallback implements TOPCallback {

    final BillingManager manager;
    final TOPPayEntity entity;

    VerifyPurchaseCallback(BillingManager manager, TOPPayEntity entity) {
        this.manager = manager;
        this.entity = entity;
    }

    @Override
    public void onSuccess(Object object) {
        BillingManager.consumePurchase(manager, (Purchase) object, entity);
    }

    @Override
    public void onFailed(TOPError error) {
        BillingManager.uploadPayLog("verifyPurchase", "verify", manager.orderIdOf(entity), "", false, error, "");
    }
}
