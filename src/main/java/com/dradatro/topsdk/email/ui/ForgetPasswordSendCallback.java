/*
 * Handles the reply to a verification-code request from the forgot-password screen. The resend
 * countdown starts only when the send succeeds.
 */
package com.dradatro.topsdk.email.ui;

import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.widget.CustomToast;
import com.dradatro.topsdk.email.callback.EmailSendCallback;

final class ForgetPasswordSendCallback implements EmailSendCallback {
    final TOPEmailForgetPasswordActivity activity;
    ForgetPasswordSendCallback(TOPEmailForgetPasswordActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onSuccess() {
        activity.dismissLoading();
        // Starting the timer here rather than on click leaves the send button usable after a
        // failed send.
        activity.countDownTimer.start();
    }

    @Override
    public void onFailed(TOPError error) {
        activity.dismissLoading();
        CustomToast.show(activity, error.getMessage());
    }
}
