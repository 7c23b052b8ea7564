/*
 * Performs a token login with no user input. initView fetches the TOPApiManager singleton, and
 * initData depends on it. initData sets Constants.currentLoginType to "TOKEN", registers an
 * AutoLoginCallback built with this activity and starts autoLogin. finish unregisters that login
 * callback and prints any exception, so the screen still closes. The host login callback is read
 * in bindListener.
 */
package com.dradatro.topsdk.sdk.ui;

import com.dradatro.topsdk.api.TOPApiManager;
import com.dradatro.topsdk.api.bean.TOPUserInfo;
import com.dradatro.topsdk.api.manager.TOPCallbackManager;
import com.dradatro.topsdk.core.common.Constants;
import com.dradatro.topsdk.core.dialog.TOPBaseActivity;
import com.dradatro.topsdk.core.listener.TOPCallback;
import com.dradatro.topsdk.sdk.R;
import com.dradatro.topsdk.sdk.commom.CallbackCodes;

/**
 *  自动登录页面
 *
 */
public class TOPAutoLoginActivity extends TOPBaseActivity {

    public static final int SUCCESS_CODE = 0;

    private TOPApiManager apiManager;
    TOPCallback<TOPUserInfo> loginCallback;

    @Override
    protected final void bindListener() {
        loginCallback = TOPCallbackManager.getLoginCallback(CallbackCodes.LOGIN);
    }

    @Override
    public final void finish() {
        try {
            apiManager.unregisterLoginCallback();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finish();
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.top_auto_login_activity;
    }

    @Override
    protected final void initData() {
        // 设置当前登录类型
        Constants.currentLoginType = "TOKEN";
        // 登录回调
        apiManager.registerLoginCallback(new AutoLoginCallback(this));

        // 开始自动登录
        apiManager.autoLogin(this);
    }

    @Override
    protected final void initView() {
        apiManager = TOPApiManager.getInstance();
    }

    @Override
    protected final boolean isBackFinish() {
        return false;
    }
    
}
