/*
 * Reply handler for the sign-up screen's code request: it starts the 60-second resend countdown
 * only when the send succeeds and otherwise shows the error in a toast.
 */
package com.dradatro.topsdk.email.ui;

import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.widget.CustomToast;
import com.dradatro.topsdk.email.callback.EmailSendCallback;

final class SignUpSendCodeCallback implements EmailSendCallback {
    final TOPEmailSignUpActivity activity;
    SignUpSendCodeCallback(TOPEmailSignUpActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onSuccess() {
        activity.dismissLoading();
        activity.countDownTimer.start();
    }

    @Override
    public void onFailed(TOPError error) {
        activity.dismissLoading();
        CustomToast.show(activity, error.getMessage());
    }
}
