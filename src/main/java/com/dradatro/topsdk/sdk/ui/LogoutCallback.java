/*
 * Passes a logout result from the account center on to the game's logout callback.
 */
package com.dradatro.topsdk.sdk.ui;

import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.listener.TOPCallback;
import com.dradatro.topsdk.core.widget.CustomToast;

/**
 * 退出登录结果：成功回调游戏后关闭用户中心，失败恢复退出按钮
 */
final class LogoutCallback implements TOPCallback<Boolean> {

    final TOPAccountCenterActivity activity;

    LogoutCallback(TOPAccountCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Boolean result) {
        if (activity.logoutCallback != null) {
            // The game always gets true here, whatever Boolean the logout call reported.
            activity.logoutCallback.onSuccess(true);
        }
        activity.finish();
    }

    @Override
    public void onFailed(TOPError error) {
        // The button is reset before the toast so the user can try again.
        TOPAccountCenterActivity.resetLogoutButton(activity);
        CustomToast.show(activity, error.getMessage());
        if (activity.logoutCallback != null) {
            activity.logoutCallback.onFailed(error);
        }
    }
}
