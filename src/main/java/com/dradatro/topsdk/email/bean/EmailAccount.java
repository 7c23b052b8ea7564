/*
 * Immutable account returned by email login. TOPEmailHandler copies its uid, token and email into
 * TOPAuthorizeData.
 */
package com.dradatro.topsdk.email.bean;

/**
 * 邮箱登录后服务端返回的账号
 */
public class EmailAccount {

    private final String uid;
    private final String token;
    private final String email;

    public EmailAccount(String uid, String token, String email) {
        this.uid = uid;
        this.token = token;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getEmail() {
        return email;
    }
}
