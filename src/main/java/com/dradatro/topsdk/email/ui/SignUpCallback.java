/*
 * Handles the registration reply. Success chains straight into a login with the same trimmed email
 * and password, and SignUpLoginCallback handles that login.
 */
package com.dradatro.topsdk.email.ui;

import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.widget.CustomToast;
import com.dradatro.topsdk.email.R;
import com.dradatro.topsdk.email.callback.EmailSendCallback;
import com.dradatro.topsdk.email.net.EmailApi;

final class SignUpCallback implements EmailSendCallback {
    final TOPEmailSignUpActivity activity;
    SignUpCallback(TOPEmailSignUpActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onSuccess() {
        // The loading indicator is not dismissed here. SignUpLoginCallback dismisses it once the
        // chained login finishes, in both outcomes.
        CustomToast.show(activity, activity.getString(R.string.top_tip_register_successfully));
        // 注册成功，自动登录
        EmailApi.getInstance().login(
                activity.etEmail.getText().toString().trim(),
                activity.etPassword.getText().toString().trim(),
                new SignUpLoginCallback(activity));
    }

    @Override
    public void onFailed(TOPError error) {
        activity.dismissLoading();
        CustomToast.show(activity, error.getMessage());
    }
}
