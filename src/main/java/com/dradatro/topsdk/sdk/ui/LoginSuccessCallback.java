/*
 * Receives the result of a user record lookup as a raw Object. Only null versus non-null matters,
 * and the record's content is never read.
 */
package com.dradatro.topsdk.sdk.ui;

import android.app.Activity;
import android.content.Intent;

import com.dradatro.topsdk.api.bean.TOPUserInfo;
import com.dradatro.topsdk.api.manager.TOPCallbackManager;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.common.Constants;
import com.dradatro.topsdk.core.config.TOPStaticChannelConfig;
import com.dradatro.topsdk.core.listener.TOPCallback;
import com.dradatro.topsdk.core.util.TOPLogEventUtils;
import com.dradatro.topsdk.sdk.commom.CallbackCodes;

/**
 * 登录成功后查本地协议记录：有记录则登录完成，没有则先显示协议页。之后关闭登录页。
 */
final class LoginSuccessCallback implements TOPCallback {

    final Activity activity;
    final TOPUserInfo userInfo;

    LoginSuccessCallback(Activity activity, TOPUserInfo userInfo) {
        this.activity = activity;
        this.userInfo = userInfo;
    }

    @Override
    public void onSuccess(Object record) {
        // The welcome page reports login success itself after its delay. The last branch is the
        // only one that reports success directly from here.
        if (record == null) {
            activity.startActivity(new Intent(activity, TOPAgreementActivity.class));
        } else if (TOPStaticChannelConfig.isWelcomeToast()) {
            activity.startActivity(new Intent(activity, TOPLoginSuccessActivity.class));
        } else {
            // The log goes out before the game's callback, as in the welcome page and in
            // auto-login.
            TOPLogEventUtils.uploadLoginLog("login", "finishLogin", Constants.currentLoginType, Constants.traceId, 0L, true, null);
            // The game's callback is looked up under CallbackCodes.LOGIN, where
            // TOPSdkManager.login registered it, and it is null if none was registered.
            TOPCallback<TOPUserInfo> loginCallback = TOPCallbackManager.getLoginCallback(CallbackCodes.LOGIN);
            if (loginCallback != null) {
                loginCallback.onSuccess(userInfo);
            }
        }
        activity.finish();
    }

    @Override
    public void onFailed(TOPError error) {
        // 读不到记录时按没有记录处理
        onSuccess(null);
    }
}
