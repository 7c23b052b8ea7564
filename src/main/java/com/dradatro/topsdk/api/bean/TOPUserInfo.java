/*
 * Immutable logged-in user record with id, name, token and platform; TOPApiManager builds it from
 * server replies, and TOPSPUtils stores and rebuilds it as JSON under the same four keys.
 */
package com.dradatro.topsdk.api.bean;

/**
 * 登录用户信息
 */
public class TOPUserInfo {

    private final String id;
    private final String name;
    private final String token;
    private final String platform;

    public TOPUserInfo(String id, String name, String token, String platform) {
        this.id = id;
        this.name = name;
        this.token = token;
        this.platform = platform;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getToken() {
        return token;
    }

    public String getPlatform() {
        return platform;
    }
}
