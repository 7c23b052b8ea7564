/*
 * Email login implemented as a TOPSSOHandler. authorize opens TOPEmailLoginActivity for a result
 * under request code 7788 and keeps the listener. onActivityResult decides the outcome from the
 * result code and the account stored in EmailStorage. deleteAuth clears that account, isAuthorize
 * reports whether one exists, and getPlatformInfo converts it into TOPAuthorizeData. isInstall
 * always returns true.
 */
package com.dradatro.topsdk.email.handler;

import android.content.Intent;

import com.dradatro.topsdk.core.bean.TOPAuthorizeData;
import com.dradatro.topsdk.core.enums.PlatformTypeEnum;
import com.dradatro.topsdk.core.enums.TOPAuthTypeEnum;
import com.dradatro.topsdk.core.error.TOPErrorUtils;
import com.dradatro.topsdk.core.handler.TOPSSOHandler;
import com.dradatro.topsdk.core.listener.TOPAuthListener;
import com.dradatro.topsdk.email.bean.EmailAccount;
import com.dradatro.topsdk.email.manager.EmailStorage;
import com.dradatro.topsdk.email.ui.TOPEmailLoginActivity;

/**
 * 邮箱登录：打开邮箱登录页，200 为登录成功，300 为返回（email_p 11）或关闭（email_p 22）
 */
public class TOPEmailHandler extends TOPSSOHandler {

    private static final int REQUEST_CODE = 7788;

    private TOPAuthListener listener;

    @Override
    public int getRequestCode() {
        return REQUEST_CODE;
    }

    @Override
    public void authorize(TOPAuthListener listener) {
        // Without a live activity the login screen cannot be started, so the listener receives
        // error 7209 for action 0.
        if (!isSurviveActivity()) {
            if (listener != null) {
                listener.onError(PlatformTypeEnum.EMAIL, 0, TOPErrorUtils.getTopError(7209));
            }
            return;
        }
        // Only the latest listener is kept; calling authorize again before a result replaces the
        // first listener, which then receives nothing.
        this.listener = listener;
        getActivity().startActivityForResult(new Intent(getActivity(), TOPEmailLoginActivity.class), REQUEST_CODE);
        // Zero animation resources make the login screen appear without a transition.
        getActivity().overridePendingTransition(0, 0);
    }

    @Override
    public boolean isAuthorizeCancel() {
        return false;
    }

    @Override
    public void deleteAuth(TOPAuthListener listener) {
        // Success is reported right after clearing; this method has no failure path.
        EmailStorage.clearAccount(getContext());
        if (listener != null) {
            listener.onSuccess(PlatformTypeEnum.EMAIL, 1, null);
        }
    }

    @Override
    public boolean isAuthorize() {
        return EmailStorage.getAccount(getContext()) != null;
    }

    @Override
    public boolean isInstall() {
        return true;
    }

    @Override
    public void getPlatformInfo(TOPAuthListener listener) {
        if (listener == null) {
            return;
        }
        TOPAuthorizeData data = accountData();
        if (data != null) {
            listener.onSuccess(PlatformTypeEnum.EMAIL, 2, data);
        } else {
            listener.onError(PlatformTypeEnum.EMAIL, 2, TOPErrorUtils.getTopError(7210));
        }
    }

    @Override
    public void release() {
        listener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or after release has cleared the listener, are ignored.
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        // A 200 result still ends as a cancel when no account was stored. A 300 with email_p 22
        // becomes error 7777. Anything else, including 300 with email_p 11 or no intent data, is a
        // cancel.
        if (resultCode == 200 && accountData() != null) {
            listener.onSuccess(PlatformTypeEnum.EMAIL, 0, accountData());
        } else if (resultCode == 300 && data != null && data.getIntExtra("email_p", 0) == 22) {
            // 关闭整个邮箱登录
            listener.onError(PlatformTypeEnum.EMAIL, 0, TOPErrorUtils.getTopError(7777));
        } else {
            listener.onCancel(PlatformTypeEnum.EMAIL, 0);
        }
    }

    private TOPAuthorizeData accountData() {
        // Returns null when no account is stored; otherwise each call builds a new ACCESS_TOKEN
        // object with token, uid and email copied in.
        EmailAccount account = EmailStorage.getAccount(getContext());
        if (account == null) {
            return null;
        }
        TOPAuthorizeData data = new TOPAuthorizeData(TOPAuthTypeEnum.ACCESS_TOKEN);
        data.setToken(account.getToken());
        data.setUserId(account.getUid());
        data.setEmail(account.getEmail());
        return data;
    }
}
