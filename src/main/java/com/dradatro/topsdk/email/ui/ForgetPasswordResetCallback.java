/*
 * Handles the reply to the password reset request from TOPEmailForgetPasswordActivity, hiding its
 * loading indicator in both outcomes.
 */
package com.dradatro.topsdk.email.ui;

import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.widget.CustomToast;
import com.dradatro.topsdk.email.R;
import com.dradatro.topsdk.email.callback.EmailSendCallback;

final class ForgetPasswordResetCallback implements EmailSendCallback {
    final TOPEmailForgetPasswordActivity activity;
    ForgetPasswordResetCallback(TOPEmailForgetPasswordActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onSuccess() {
        activity.dismissLoading();
        CustomToast.show(activity, activity.getString(R.string.top_tip_password_reset_successfully));
        // Success closes the reset screen after the toast. Failure keeps it open with the server
        // message so the user can correct the input and submit again.
        activity.finish();
    }

    @Override
    public void onFailed(TOPError error) {
        activity.dismissLoading();
        CustomToast.show(activity, error.getMessage());
    }
}
