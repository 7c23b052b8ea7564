/*
 * Login platform types. isExist compares a string with the constant names ignoring case, so
 * "google" matches GOOGLE and null matches nothing.
 */
package com.dradatro.topsdk.core.enums;

/**
 * 登录平台类型
 */
public enum PlatformTypeEnum {
    GUEST, EMAIL, GOOGLE, FACEBOOK, TWITTER, SNAPCHAT, LINE, KAKAO, NAVER, TIKTOK;

    /**
     * 忽略大小写判断类型是否存在
     */
    public static boolean isExist(String type) {
        for (PlatformTypeEnum value : values()) {
            if (value.name().equalsIgnoreCase(type)) {
                return true;
            }
        }
        return false;
    }
}
