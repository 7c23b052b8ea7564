package com.dradatro.topsdk.core.common;

/**
 * 运行时的公共状态
 */
public final class Constants {

    /**
     * 每次初始化生成的追踪 ID
     */
    public static String traceId = "";
    /**
     * 当前登录类型，如 GUEST、EMAIL、TOKEN
     */
    public static String currentLoginType = "";
    /**
     * 当前登录用户 ID
     */
    public static String uid = "";

    private Constants() {
    }
}
