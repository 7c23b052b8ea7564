/*
 * Reacts to a bind result in the account center and passes it on to the game's bind callback when
 * one is set.
 */
package com.dradatro.topsdk.sdk.ui;

import com.dradatro.topsdk.api.listener.TOPBindCallback;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.enums.PlatformTypeEnum;

/**
 * 绑定结果：恢复退出按钮，刷新绑定信息，再告诉游戏
 */
final class BindStatusCallback implements TOPBindCallback {

    final TOPAccountCenterActivity activity;

    BindStatusCallback(TOPAccountCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(PlatformTypeEnum platform) {
        // The logout button is reset on both outcomes, but bind info is reloaded only after
        // success, so the rows then show the new bound type.
        TOPAccountCenterActivity.resetLogoutButton(activity);
        TOPAccountCenterActivity.loadUserBindInfo(activity);
        if (activity.bindStatusCallback != null) {
            activity.bindStatusCallback.onSuccess(platform);
        }
    }

    @Override
    public void onFailed(TOPError error) {
        TOPAccountCenterActivity.resetLogoutButton(activity);
        if (activity.bindStatusCallback != null) {
            activity.bindStatusCallback.onFailed(error);
        }
    }
}
