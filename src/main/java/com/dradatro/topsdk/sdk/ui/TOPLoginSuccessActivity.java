/*
 * Welcome screen. initView reads the last signed-in user and shows its name. initData then queues
 * the login log, the game's login callback and finish to run 1500 ms later on the main looper.
 */
package com.dradatro.topsdk.sdk.ui;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.dradatro.topsdk.api.TOPApiManager;
import com.dradatro.topsdk.api.bean.TOPUserInfo;
import com.dradatro.topsdk.api.manager.TOPCallbackManager;
import com.dradatro.topsdk.core.common.Constants;
import com.dradatro.topsdk.core.dialog.TOPBaseActivity;
import com.dradatro.topsdk.core.listener.TOPCallback;
import com.dradatro.topsdk.core.util.TOPLogEventUtils;
import com.dradatro.topsdk.sdk.R;
import com.dradatro.topsdk.sdk.commom.CallbackCodes;

/**
 * 欢迎页：显示用户名片刻后回调登录成功并关闭
 */
public class TOPLoginSuccessActivity extends TOPBaseActivity {

    /**
     * Bound to the main looper, so the delayed step runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TOPUserInfo userInfo;

    @Override
    protected final int getLayoutId() {
        return R.layout.top_login_success_activity;
    }

    @Override
    protected final boolean isBackFinish() {
        return false;
    }

    @Override
    protected final void initView() {
        // Read once here and reused by the delayed step, so the game receives the same user object
        // whose name was shown. If there is no user, the name shown is empty and the callback gets
        // null.
        userInfo = TOPApiManager.getInstance().getLastSignedInUserData(getApplicationContext());
        TextView welcome = findViewById(R.id.tv_welcome);
        welcome.setText(getString(R.string.top_login_welcome, userInfo != null ? userInfo.getName() : ""));
    }

    @Override
    protected final void initData() {
        // The log upload, the game's callback and finish run in that order once 1500 ms have
        // passed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TOPLogEventUtils.uploadLoginLog("welcome", "finishLogin", Constants.currentLoginType, Constants.traceId, 0L, true, null);
                // The callback is looked up under CallbackCodes.LOGIN, where TOPSdkManager.login
                // registered it, and it may be null.
                TOPCallback<TOPUserInfo> loginCallback = TOPCallbackManager.getLoginCallback(CallbackCodes.LOGIN);
                if (loginCallback != null) {
                    loginCallback.onSuccess(userInfo);
                }
                finish();
            }
        }, 1500);
    }

    @Override
    protected final void bindListener() {
    }
}
