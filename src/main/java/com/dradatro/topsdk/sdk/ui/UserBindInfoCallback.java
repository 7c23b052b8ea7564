/*
 * Feeds the fetched bound login types into the account center's bind adapter, or logs the failure
 * and leaves the rows as they were.
 */
package com.dradatro.topsdk.sdk.ui;

import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.debug.TOPLog;
import com.dradatro.topsdk.core.listener.TOPCallback;

import java.util.List;

final class UserBindInfoCallback implements TOPCallback<List<String>> {

    final TOPAccountCenterActivity activity;

    UserBindInfoCallback(TOPAccountCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(List<String> boundTypes) {
        // The list replaces the adapter's bound list and every row is redrawn with its new label.
        activity.bindAdapter.setBoundTypes(boundTypes);
    }

    @Override
    public void onFailed(TOPError error) {
        TOPLog.e("getUserBindInfo failed: " + error.getMessage());
    }
}
