/*
 * Loads the account center's agreements into both activity.agreementList and its adapter, and sets
 * the visibility of that section.
 */
package com.dradatro.topsdk.sdk.ui;

import android.view.View;

import com.dradatro.topsdk.api.bean.TOPAgreementData;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.debug.TOPLog;
import com.dradatro.topsdk.core.listener.TOPCallback;

import java.util.List;

/**
 * 用户中心的协议列表，没有协议时隐藏该区域
 */
final class ChannelAgreementCallback implements TOPCallback<List<TOPAgreementData>> {

    final TOPAccountCenterActivity activity;

    ChannelAgreementCallback(TOPAccountCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(List<TOPAgreementData> list) {
        activity.agreementList = list;
        activity.agreementAdapter.setData(list);
        // The hint and the list share one visibility, so zero agreements gives GONE for both and
        // any agreement gives VISIBLE.
        int visibility = list.isEmpty() ? View.GONE : View.VISIBLE;
        activity.agreementHintView.setVisibility(visibility);
        activity.agreementRecyclerView.setVisibility(visibility);
    }

    @Override
    public void onFailed(TOPError error) {
        // A failure is only logged, and the section keeps its current visibility.
        TOPLog.e("getChannelAgreement failed: " + error.getMessage());
    }
}
