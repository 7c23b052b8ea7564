/*
 * Receives the outcome of the email login started by TOPEmailLoginActivity. On success it stores
 * the account and the entered email, then closes the login screen with result code 200. On failure
 * it shows the error and leaves the screen open.
 */
package com.dradatro.topsdk.email.ui;

import android.content.Intent;

import com.dradatro.topsdk.core.TOPInitManager;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.debug.TOPLog;
import com.dradatro.topsdk.core.widget.CustomToast;
import com.dradatro.topsdk.email.bean.EmailAccount;
import com.dradatro.topsdk.email.callback.EmailLoginCallback;
import com.dradatro.topsdk.email.manager.EmailStorage;

final class LoginCallback implements EmailLoginCallback {
    final TOPEmailLoginActivity activity;
    LoginCallback(TOPEmailLoginActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onSuccess(EmailAccount account) {
        // Storage failures are only logged, so a successful login still reaches the caller even if
        // nothing was saved.
        try {
            // 存储账号信息
            EmailStorage.saveAccount(TOPInitManager.getInstance().getApplicationContext(), account);
            EmailStorage.saveEmail(TOPInitManager.getInstance().getApplicationContext(), activity.etEmail.getText().toString().trim());
        } catch (Exception e) {
            TOPLog.e("emailSave To SP failed");
        }
        Intent intent = new Intent();
        // Result code 200 tells the activity that started the login screen that login succeeded.
        // The intent carries no extras.
        activity.setResult(200, intent);
        activity.finish();
        activity.dismissLoading();
    }

    @Override
    public void onFailed(TOPError error) {
        activity.dismissLoading();
        CustomToast.show(activity, error.getMessage());
    }
}
