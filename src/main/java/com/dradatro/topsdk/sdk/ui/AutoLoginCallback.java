/*
 * Handles the saved-user sign-in started from TOPAutoLoginActivity, and the activity closes in
 * both outcomes.
 */
package com.dradatro.topsdk.sdk.ui;

import android.content.Intent;

import com.dradatro.topsdk.api.bean.TOPUserInfo;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.common.Constants;
import com.dradatro.topsdk.core.listener.TOPCallback;
import com.dradatro.topsdk.core.util.TOPLogEventUtils;
import com.dradatro.topsdk.core.widget.CustomToast;

/**
 * 自动登录结果：成功回调游戏，失败提示后打开登录页
 */
final class AutoLoginCallback implements TOPCallback<TOPUserInfo> {

    final TOPAutoLoginActivity activity;

    AutoLoginCallback(TOPAutoLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(TOPUserInfo userInfo) {
        // The login-finished log goes out before the game's callback, using the login type and
        // trace id held in Constants.
        TOPLogEventUtils.uploadLoginLog("autoLogin", "finishLogin", Constants.currentLoginType, Constants.traceId, 0L, true, null);
        if (activity.loginCallback != null) {
            activity.loginCallback.onSuccess(userInfo);
        }
        activity.finish();
    }

    @Override
    public void onFailed(TOPError error) {
        CustomToast.show(activity, error.getMessage());
        // The login page is started before finish so the user still has a screen after the
        // auto-login one closes.
        activity.startActivity(new Intent(activity, TOPLoginActivity.class));
        activity.finish();
    }
}
