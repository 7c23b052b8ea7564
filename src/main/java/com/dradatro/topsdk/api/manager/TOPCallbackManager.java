/*
 * Process-wide registry that keeps one callback object per integer code in a static map, so a
 * second registration under the same code replaces the first. The typed getters only cast whatever
 * is stored, so callers must use the getter that matches the type registered under that code, or
 * the cast fails. A code with nothing registered returns null.
 */
package com.dradatro.topsdk.api.manager;

import com.dradatro.topsdk.api.bean.TOPUserInfo;
import com.dradatro.topsdk.api.listener.TOPBindCallback;
import com.dradatro.topsdk.core.listener.TOPCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 按编号保存回调：游戏的回调用 CallbackCodes，SDK 页面自己的用 RequestCodeOffset
 */
public final class TOPCallbackManager {

    private static final Map<Integer, Object> CALLBACKS = new HashMap<>();

    private TOPCallbackManager() {
    }

    public static void registerCallback(int code, Object callback) {
        CALLBACKS.put(code, callback);
    }

    public static void removeCallback(int code) {
        CALLBACKS.remove(code);
    }

    @SuppressWarnings("unchecked")
    public static TOPCallback<TOPUserInfo> getLoginCallback(int code) {
        return (TOPCallback<TOPUserInfo>) CALLBACKS.get(code);
    }

    @SuppressWarnings("unchecked")
    public static TOPCallback<Boolean> getLogoutCallback(int code) {
        return (TOPCallback<Boolean>) CALLBACKS.get(code);
    }

    public static TOPBindCallback getBindStatusCallback(int code) {
        return (TOPBindCallback) CALLBACKS.get(code);
    }

    @SuppressWarnings("unchecked")
    public static TOPCallback<Boolean> getUserCenterCloseCallback(int code) {
        return (TOPCallback<Boolean>) CALLBACKS.get(code);
    }

    public enum RequestCodeOffset {
        Login, Logout, BindStatus;

        public int toRequestCode() {
            // The code is 1000 plus the ordinal, e.g. BindStatus at ordinal 2 gives 1002;
            // reordering the constants changes every code after the change.
            return 1000 + ordinal();
        }
    }
}
