/*
 * Keeps the logged-in user as one JSON string under the key user in the top_user_data store;
 * saveUser writes it and getUser parses it back with the same four keys. Clearing writes an empty
 * string, which getUser then reads as no user.
 */
package com.dradatro.topsdk.api.util;

import android.content.Context;
import android.text.TextUtils;

import com.dradatro.topsdk.api.bean.TOPUserInfo;
import com.dradatro.topsdk.data.util.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已登录用户的本地存储
 */
public final class TOPSPUtils {

    private static final String SP_NAME = "top_user_data";

    private TOPSPUtils() {
    }

    public static void saveUser(Context context, TOPUserInfo user) {
        // On a JSONException the error is only printed, and the previously stored user stays in
        // place.
        try {
            JSONObject json = new JSONObject().put("id", user.getId()).put("name", user.getName())
                    .put("token", user.getToken()).put("platform", user.getPlatform());
            SPUtils.put(context, SP_NAME, "user", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 没有已登录用户时返回 null
     */
    public static TOPUserInfo getUser(Context context) {
        String user = (String) SPUtils.get(context, SP_NAME, "user", "");
        if (TextUtils.isEmpty(user)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(user);
            // Missing keys come back as empty strings; unparsable text gives null, the same result
            // as no user.
            return new TOPUserInfo(json.optString("id"), json.optString("name"), json.optString("token"), json.optString("platform"));
        } catch (JSONException e) {
            return null;
        }
    }

    public static void clearSpUserData(Context context) {
        SPUtils.put(context, SP_NAME, "user", "");
    }

    public static void setFirstLogin(Context context, boolean firstLogin) {
        SPUtils.put(context, SP_NAME, "first_login", firstLogin);
    }
}
