/*
 * Entry points a game calls. Each method first stores the game's callbacks in TOPCallbackManager
 * under the CallbackCodes keys and then starts the screen that later looks them up and calls them.
 * Because registration comes before startActivity, the callbacks are already in place when the
 * started screen runs.
 */
package com.dradatro.topsdk.sdk;

import android.app.Activity;
import android.content.Intent;

import com.dradatro.topsdk.api.TOPApiManager;
import com.dradatro.topsdk.api.bean.TOPUserInfo;
import com.dradatro.topsdk.api.listener.TOPBindCallback;
import com.dradatro.topsdk.api.manager.TOPCallbackManager;
import com.dradatro.topsdk.core.listener.TOPCallback;
import com.dradatro.topsdk.sdk.commom.CallbackCodes;
import com.dradatro.topsdk.sdk.ui.TOPAccountCenterActivity;
import com.dradatro.topsdk.sdk.ui.TOPAutoLoginActivity;
import com.dradatro.topsdk.sdk.ui.TOPLoginActivity;

/**
 * 游戏调用的入口：登录与用户中心
 */
public final class TOPSdkManager {

    private TOPSdkManager() {
    }

    /**
     * 有已登录用户时自动登录，否则打开登录页
     */
    public static void login(Activity activity, TOPCallback<TOPUserInfo> callback) {
        TOPCallbackManager.registerCallback(CallbackCodes.LOGIN, callback);
        // Only whether a last signed-in user exists is checked here. The auto-login screen then
        // tries that user and opens the login page if it fails, as AutoLoginCallback shows.
        boolean saved = TOPApiManager.getInstance().getLastSignedInUserData(activity.getApplicationContext()) != null;
        activity.startActivity(new Intent(activity, saved ? TOPAutoLoginActivity.class : TOPLoginActivity.class));
    }

    public static void openAccountCenter(Activity activity, TOPCallback<Boolean> logoutCallback,
                                         TOPBindCallback bindCallback, TOPCallback<Boolean> closeCallback) {
        // Calling again replaces the callbacks stored under these codes.
        TOPCallbackManager.registerCallback(CallbackCodes.LOGOUT, logoutCallback);
        TOPCallbackManager.registerCallback(CallbackCodes.BIND_STATUS, bindCallback);
        TOPCallbackManager.registerCallback(CallbackCodes.USER_CENTER_CLOSE, closeCallback);
        activity.startActivity(new Intent(activity, TOPAccountCenterActivity.class));
    }
}
