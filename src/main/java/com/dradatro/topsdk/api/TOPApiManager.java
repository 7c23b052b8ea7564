/*
 * Account operations for the game: guest, platform and saved-token login, agreement list and
 * check, user and bind info, platform binding and logout, all sent through TOPHttp.post. Every
 * login path ends in login(), which turns the JSON reply into a TOPUserInfo, saves it with
 * TOPSPUtils, sets Constants.uid and then reports to the callback registered under the Login code.
 * Platform flows first go through TOPAuthorizeApi, wrapped in PlatformAuthListener so that cancel
 * and error both arrive as onFailed. Login, logout and bind results reach only callbacks
 * registered beforehand; with none registered they are dropped.
 */
package com.dradatro.topsdk.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dradatro.topsdk.api.bean.TOPAgreementData;
import com.dradatro.topsdk.api.bean.TOPUserInfo;
import com.dradatro.topsdk.api.listener.TOPBindCallback;
import com.dradatro.topsdk.api.manager.TOPCallbackManager;
import com.dradatro.topsdk.api.manager.TOPCallbackManager.RequestCodeOffset;
import com.dradatro.topsdk.api.util.TOPSPUtils;
import com.dradatro.topsdk.core.TOPInitManager;
import com.dradatro.topsdk.core.authorize.TOPAuthorizeApi;
import com.dradatro.topsdk.core.bean.TOPAuthorizeData;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.common.Constants;
import com.dradatro.topsdk.core.enums.PlatformTypeEnum;
import com.dradatro.topsdk.core.error.TOPErrorUtils;
import com.dradatro.topsdk.core.listener.TOPAuthListener;
import com.dradatro.topsdk.core.listener.TOPCallback;
import com.dradatro.topsdk.core.net.TOPHttp;
import com.dradatro.topsdk.data.util.SPUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 账号接口：登录、协议、用户中心
 */
public final class TOPApiManager {

    private static final TOPApiManager INSTANCE = new TOPApiManager();

    private TOPApiManager() {
    }

    public static TOPApiManager getInstance() {
        return INSTANCE;
    }

    /**
     * TOPInitManager.init must have run first; until then this returns null.
     */
    private static Context context() {
        return TOPInitManager.getInstance().getApplicationContext();
    }

    /**
     * Stored under code 1000 (1000 plus ordinal 0 of Login); registering again replaces the
     * earlier callback because the map keeps one entry per code.
     */
    public void registerLoginCallback(TOPCallback callback) {
        TOPCallbackManager.registerCallback(RequestCodeOffset.Login.toRequestCode(), callback);
    }

    public void unregisterLoginCallback() {
        TOPCallbackManager.removeCallback(RequestCodeOffset.Login.toRequestCode());
    }

    /**
     * Logout uses code 1001.
     */
    public void registerLogoutCallback(TOPCallback<Boolean> callback) {
        TOPCallbackManager.registerCallback(RequestCodeOffset.Logout.toRequestCode(), callback);
    }

    public void unregisterLogoutCallback() {
        TOPCallbackManager.removeCallback(RequestCodeOffset.Logout.toRequestCode());
    }

    /**
     * BindStatus uses code 1002, and it is read back with a cast to TOPBindCallback.
     */
    public void registerBindStatusCallback(TOPBindCallback callback) {
        TOPCallbackManager.registerCallback(RequestCodeOffset.BindStatus.toRequestCode(), callback);
    }

    public void unregisterBindStatusCallback() {
        TOPCallbackManager.removeCallback(RequestCodeOffset.BindStatus.toRequestCode());
    }

    /**
     * 游客用设备 ID 登录，其他类型先到平台授权，再用平台 token 登录
     */
    public void authorizationLogin(Activity activity, final PlatformTypeEnum type) {
        // Guest login skips platform authorization and identifies the device by a random UUID kept
        // in the top_device store, so later guest logins reuse the same ID until that store is
        // cleared.
        if (type == PlatformTypeEnum.GUEST) {
            String deviceId = (String) SPUtils.get(context(), "top_device", "deviceId", "");
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString();
                SPUtils.put(context(), "top_device", "deviceId", deviceId);
            }
            login("/user/guest", params("deviceId", deviceId));
            return;
        }
        // Every non-guest type goes to a platform handler; TOPAuthorizeApi.get makes a new
        // instance when the activity differs from the last one.
        TOPAuthorizeApi.get(activity).authorize(type, new PlatformAuthListener(new TOPCallback<TOPAuthorizeData>() {
            @Override
            public void onSuccess(TOPAuthorizeData data) {
                // The server gets platform as the enum name, e.g. GOOGLE, plus the token, user ID
                // and user name from the platform result.
                Map<String, String> params = params("platform", type.name());
                params.put("token", data.getToken());
                params.put("userId", data.getUserId());
                params.put("userName", data.getUserName());
                login("/user/platformLogin", params);
            }

            @Override
            public void onFailed(TOPError error) {
                // A failed or cancelled authorization goes straight to the Login callback without
                // any HTTP request.
                loginResult(null, error);
            }
        }));
    }

    /**
     * 用保存的 token 登录
     */
    public void autoLogin(Activity activity) {
        TOPUserInfo user = TOPSPUtils.getUser(context());
        // With no saved user an empty token is sent, and the server reply decides between success
        // and failure.
        login("/user/tokenLogin", params("token", user != null ? user.getToken() : ""));
    }

    public TOPUserInfo getLastSignedInUserData(Context context) {
        // Reads local storage only; returns null when no user is saved or the stored JSON fails to
        // parse.
        return TOPSPUtils.getUser(context);
    }

    public void getChannelAgreement(final TOPCallback<List<TOPAgreementData>> callback) {
        TOPHttp.post("/agreement/list", new HashMap<String, String>(), new TOPCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                List<TOPAgreementData> list = new ArrayList<>();
                // A reply without a list array gives an empty list rather than a failure, and
                // missing item fields become empty strings through optString.
                JSONArray array = data.optJSONArray("list");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    list.add(new TOPAgreementData(item.optString("id"), item.optString("title"), item.optString("url")));
                }
                callback.onSuccess(list);
            }

            @Override
            public void onFailed(TOPError error) {
                callback.onFailed(error);
            }
        });
    }

    public void agreementChecked(String ids) {
        // The ids string is sent as given with the current token; no callback is passed, so
        // nothing here sees the result.
        Map<String, String> params = tokenParams();
        params.put("ids", ids);
        TOPHttp.post("/agreement/check", params, null);
    }

    public void getUserInfo(final TOPCallback<TOPUserInfo> callback) {
        TOPHttp.post("/user/info", tokenParams(), new TOPCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // Parsed the same way as a login reply, but not saved and not written to
                // Constants.uid.
                callback.onSuccess(toUser(data));
            }

            @Override
            public void onFailed(TOPError error) {
                callback.onFailed(error);
            }
        });
    }

    public void getUserBindInfo(final TOPCallback<List<String>> callback) {
        TOPHttp.post("/user/bindInfo", tokenParams(), new TOPCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                List<String> list = new ArrayList<>();
                // Each list entry is taken as a string; a reply without the array gives an empty
                // list.
                JSONArray array = data.optJSONArray("list");
                for (int i = 0; array != null && i < array.length(); i++) {
                    list.add(array.optString(i));
                }
                callback.onSuccess(list);
            }

            @Override
            public void onFailed(TOPError error) {
                callback.onFailed(error);
            }
        });
    }

    /**
     * 平台授权后绑定到当前用户，结果交给 BindStatus 回调
     */
    public void bindPlatform(Activity activity, final PlatformTypeEnum type) {
        // The outcome goes to the BindStatus callback, not to the caller.
        TOPAuthorizeApi.get(activity).authorize(type, new PlatformAuthListener(new TOPCallback<TOPAuthorizeData>() {
            @Override
            public void onSuccess(TOPAuthorizeData data) {
                Map<String, String> params = tokenParams();
                params.put("platform", type.name());
                // The platform token travels as platformToken because token already holds the
                // saved user's token.
                params.put("platformToken", data.getToken());
                params.put("userId", data.getUserId());
                TOPHttp.post("/user/bind", params, new TOPCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // Read at reply time, so a callback registered after the bind started
                        // still gets the result; success reports the bound platform type, not the
                        // server reply.
                        TOPBindCallback callback = bindCallback();
                        if (callback != null) {
                            callback.onSuccess(type);
                        }
                    }

                    @Override
                    public void onFailed(TOPError error) {
                        bindFailed(error);
                    }
                });
            }

            @Override
            public void onFailed(TOPError error) {
                bindFailed(error);
            }
        }));
    }

    public void logout(Activity activity) {
        // Local user data and Constants.uid are cleared only after the server accepts the logout;
        // on failure they stay and the Logout callback gets the error.
        TOPHttp.post("/user/logout", tokenParams(), new TOPCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                TOPSPUtils.clearSpUserData(context());
                Constants.uid = "";
                TOPCallback<Boolean> callback = TOPCallbackManager.getLogoutCallback(RequestCodeOffset.Logout.toRequestCode());
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFailed(TOPError error) {
                TOPCallback<Boolean> callback = TOPCallbackManager.getLogoutCallback(RequestCodeOffset.Logout.toRequestCode());
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    private static TOPBindCallback bindCallback() {
        return TOPCallbackManager.getBindStatusCallback(RequestCodeOffset.BindStatus.toRequestCode());
    }

    private static void bindFailed(TOPError error) {
        TOPBindCallback callback = bindCallback();
        if (callback != null) {
            callback.onFailed(error);
        }
    }

    /**
     * Shared last step of guest, platform and token login.
     */
    private void login(String path, Map<String, String> params) {
        TOPHttp.post(path, params, new TOPCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                TOPUserInfo user = toUser(data);
                // The user is saved before the callback runs, so a callback that calls
                // getLastSignedInUserData or any token request already sees the new token.
                TOPSPUtils.saveUser(context(), user);
                Constants.uid = user.getId();
                loginResult(user, null);
            }

            @Override
            public void onFailed(TOPError error) {
                loginResult(null, error);
            }
        });
    }

    private static void loginResult(TOPUserInfo user, TOPError error) {
        // Looked up when the result arrives, so unregistering before the reply drops the result; a
        // null error means success.
        TOPCallback<TOPUserInfo> callback = TOPCallbackManager.getLoginCallback(RequestCodeOffset.Login.toRequestCode());
        if (callback == null) {
            return;
        }
        if (error == null) {
            callback.onSuccess(user);
        } else {
            callback.onFailed(error);
        }
    }

    private static TOPUserInfo toUser(JSONObject data) {
        // Missing keys become empty strings, so a user object is built even from an empty JSON
        // object.
        return new TOPUserInfo(data.optString("id"), data.optString("name"), data.optString("token"), data.optString("platform"));
    }

    private static Map<String, String> params(String key, String value) {
        // A new mutable map each time, so callers can add more entries.
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        return params;
    }

    private static Map<String, String> tokenParams() {
        // The token is read on every call, so requests after a login or logout use the current
        // stored user.
        TOPUserInfo user = TOPSPUtils.getUser(context());
        return params("token", user != null ? user.getToken() : "");
    }

    /**
     * 平台授权结果：取消算作失败（7205）
     */
    private static final class PlatformAuthListener implements TOPAuthListener {
        final TOPCallback<TOPAuthorizeData> callback;

        PlatformAuthListener(TOPCallback<TOPAuthorizeData> callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(PlatformTypeEnum platform, int action, TOPAuthorizeData data) {
            // Only the authorization data is passed on; the platform and action arguments are
            // dropped.
            callback.onSuccess(data);
        }

        @Override
        public void onCancel(PlatformTypeEnum platform, int action) {
            // Cancel becomes the error with code 7205, giving callers a single onFailed path for
            // cancel and error.
            callback.onFailed(TOPErrorUtils.getTopError(7205));
        }

        @Override
        public void onError(PlatformTypeEnum platform, int action, TOPError error) {
            callback.onFailed(error);
        }
    }
}
