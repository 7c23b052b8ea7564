/*
 * Holds one platform authorization result. The auth type is fixed at construction, while token,
 * user ID, user name, email and icon URL start null and are filled through setters. TOPApiManager
 * reads token, user ID and user name for login, and token and user ID for binding, so any field
 * left unset goes into those request maps as null.
 */
package com.dradatro.topsdk.core.bean;

import com.dradatro.topsdk.core.enums.TOPAuthTypeEnum;

/**
 * 第三方平台授权结果
 */
public class TOPAuthorizeData {

    private final TOPAuthTypeEnum authType;
    private String token;
    private String userId;
    private String userName;
    private String email;
    private String iconUrl;

    public TOPAuthorizeData(TOPAuthTypeEnum authType) {
        this.authType = authType;
    }

    public TOPAuthTypeEnum getAuthType() {
        return authType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
