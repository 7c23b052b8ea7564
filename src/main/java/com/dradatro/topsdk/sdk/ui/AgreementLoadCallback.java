/*
 * Fills the agreement page's list once agreements load, or shows the error as a toast.
 */
package com.dradatro.topsdk.sdk.ui;

import com.dradatro.topsdk.api.bean.TOPAgreementData;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.listener.TOPCallback;
import com.dradatro.topsdk.core.widget.CustomToast;

import java.util.List;

/**
 * 协议页的数据：agreementList 与列表用同一份数据，点击位置才能对应
 */
final class AgreementLoadCallback implements TOPCallback<List<TOPAgreementData>> {

    final TOPAgreementActivity activity;

    AgreementLoadCallback(TOPAgreementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(List<TOPAgreementData> list) {
        activity.agreementList = list;
        activity.agreementAdapter.setData(list);
    }

    @Override
    public void onFailed(TOPError error) {
        // On failure the adapter keeps whatever data it had, which is an empty list if nothing
        // loaded before.
        CustomToast.show(activity, error.getMessage());
    }
}
