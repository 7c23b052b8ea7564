/*
 * Completes the automatic login that follows a successful registration. On success it stores the
 * account and email, then raises the "email_reg_login" event that TOPEmailLoginActivity registers
 * a handler for, so that screen closes with result 200 along with this one.
 */
package com.dradatro.topsdk.email.ui;

import com.dradatro.topsdk.core.TOPInitManager;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.debug.TOPLog;
import com.dradatro.topsdk.core.util.TopCallbackManager;
import com.dradatro.topsdk.core.widget.CustomToast;
import com.dradatro.topsdk.email.bean.EmailAccount;
import com.dradatro.topsdk.email.callback.EmailLoginCallback;
import com.dradatro.topsdk.email.manager.EmailStorage;

final class SignUpLoginCallback implements EmailLoginCallback {
    final TOPEmailSignUpActivity activity;
    SignUpLoginCallback(TOPEmailSignUpActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onSuccess(EmailAccount account) {
        try {
            // 存储账号信息
            EmailStorage.saveAccount(TOPInitManager.getInstance().getApplicationContext(), account);
            EmailStorage.saveEmail(TOPInitManager.getInstance().getApplicationContext(), activity.etEmail.getText().toString().trim());
        } catch (Exception e) {
            // Storage errors are only logged, so the flow continues without saved data.
            TOPLog.e("emailSave To SP failed");
        }
        TopCallbackManager.getInstance().getCallback().callback("email_reg_login", null);
        activity.finish();
        activity.dismissLoading();
    }

    @Override
    public void onFailed(TOPError error) {
        activity.dismissLoading();
        // Registration has already succeeded, so a failed login still closes the sign-up screen
        // and returns the user to the screen beneath.
        activity.finish();
        CustomToast.show(activity, error.getMessage());
    }
}
