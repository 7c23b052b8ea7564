/*
 * Integer keys under which the game's callbacks are registered in TOPCallbackManager and looked up
 * again.
 */
package com.dradatro.topsdk.sdk.commom;

/**
 * 游戏回调在 TOPCallbackManager 中的编号
 */
public final class CallbackCodes {

    public static final int LOGIN = 1;
    public static final int LOGOUT = 2;
    public static final int BIND_STATUS = 3;
    public static final int USER_CENTER_CLOSE = 4;

    private CallbackCodes() {
    }
}
