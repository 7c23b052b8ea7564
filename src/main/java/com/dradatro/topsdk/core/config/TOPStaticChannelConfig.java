/*
 * Holds channel settings as static fields: init reads baseUrl, the auth list and two flags from a
 * JSON object, and the getters return them afterwards. Before init runs, baseUrl is empty, auth is
 * an empty list and both flags are false.
 */
package com.dradatro.topsdk.core.config;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 渠道配置，来自 assets/top_channel_config.json
 */
public final class TOPStaticChannelConfig {

    private static String baseUrl = "";
    private static List<String> auth = new ArrayList<>();
    private static boolean autoLoginFirstTime;
    private static boolean welcomeToast;

    private TOPStaticChannelConfig() {
    }

    public static void init(JSONObject config) {
        baseUrl = config.optString("baseUrl");
        // Missing keys fall back to org.json defaults, an empty string or false. A missing or
        // non-array auth gives an empty list.
        List<String> types = new ArrayList<>();
        JSONArray array = config.optJSONArray("auth");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                types.add(array.optString(i));
            }
        }
        // The list is replaced, not appended to, so a second init drops entries from the first.
        auth = types;
        autoLoginFirstTime = config.optBoolean("autoLoginFirstTime");
        welcomeToast = config.optBoolean("welcomeToast");
    }

    public static List<String> getAuth() {
        return auth;
    }

    public static boolean isAutoLoginFirstTime() {
        return autoLoginFirstTime;
    }

    public static boolean isWelcomeToast() {
        return welcomeToast;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }
}
