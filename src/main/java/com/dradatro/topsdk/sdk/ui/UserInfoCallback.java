/*
 * Shows the account center user's id and name, or a toast with the error message.
 */
package com.dradatro.topsdk.sdk.ui;

import com.dradatro.topsdk.api.bean.TOPUserInfo;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.listener.TOPCallback;
import com.dradatro.topsdk.core.widget.CustomToast;

final class UserInfoCallback implements TOPCallback<TOPUserInfo> {

    final TOPAccountCenterActivity activity;

    UserInfoCallback(TOPAccountCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(TOPUserInfo userInfo) {
        // Both views are filled from the same user object, and a failure leaves them unchanged.
        activity.userIdView.setText(userInfo.getId());
        activity.userNameView.setText(userInfo.getName());
    }

    @Override
    public void onFailed(TOPError error) {
        CustomToast.show(activity, error.getMessage());
    }
}
