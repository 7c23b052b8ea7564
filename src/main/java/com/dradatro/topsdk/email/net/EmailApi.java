/*
 * Posts email account requests through TOPHttp and turns the JSON replies into the email
 * callbacks. sendCode, register and resetPassword only need success or failure, so they share
 * SendResult, which drops the reply body. login instead builds an EmailAccount from the reply's
 * uid, token and email. Each method only builds a parameter map and returns, and results arrive
 * later through the callback.
 */
package com.dradatro.topsdk.email.net;

import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.listener.TOPCallback;
import com.dradatro.topsdk.core.net.TOPHttp;
import com.dradatro.topsdk.email.bean.EmailAccount;
import com.dradatro.topsdk.email.callback.EmailLoginCallback;
import com.dradatro.topsdk.email.callback.EmailSendCallback;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 邮箱账号接口：验证码、注册、登录、重置密码
 */
public final class EmailApi {

    /**
     * Created eagerly, and the class holds no state, so every caller shares this one instance.
     */
    private static final EmailApi INSTANCE = new EmailApi();

    private EmailApi() {
    }

    public static EmailApi getInstance() {
        return INSTANCE;
    }

    public void sendCode(String email, EmailSendCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        // Only the email is sent here, and register or resetPassword later send it again with the
        // password and the code.
        TOPHttp.post("/email/sendCode", params, new SendResult(callback));
    }

    public void register(String email, String password, String code, EmailSendCallback callback) {
        TOPHttp.post("/email/register", codeParams(email, password, code), new SendResult(callback));
    }

    public void resetPassword(String email, String password, String code, EmailSendCallback callback) {
        TOPHttp.post("/email/resetPassword", codeParams(email, password, code), new SendResult(callback));
    }

    public void login(String email, String password, final EmailLoginCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        TOPHttp.post("/email/login", params, new TOPCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // optString gives an empty string for a missing field, so a reply without a token
                // yields an account whose empty token EmailStorage.getAccount would read back as
                // no account.
                callback.onSuccess(new EmailAccount(data.optString("uid"), data.optString("token"), data.optString("email")));
            }

            @Override
            public void onFailed(TOPError error) {
                callback.onFailed(error);
            }
        });
    }

    /**
     * Shared by register and resetPassword, which send the same three fields to different paths.
     */
    private static Map<String, String> codeParams(String email, String password, String code) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        params.put("code", code);
        return params;
    }

    /**
     * Turns a TOPCallback<JSONObject> into an EmailSendCallback by dropping the reply data and
     * passing errors on unchanged.
     */
    private static final class SendResult implements TOPCallback<JSONObject> {
        final EmailSendCallback callback;

        SendResult(EmailSendCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(JSONObject data) {
            callback.onSuccess();
        }

        @Override
        public void onFailed(TOPError error) {
            callback.onFailed(error);
        }
    }
}
