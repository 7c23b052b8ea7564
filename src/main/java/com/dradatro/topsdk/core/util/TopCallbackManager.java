/*
 * Singleton registry that lets one screen pass a Bundle to a callback another screen registered
 * under a string key. Registering a key again replaces the earlier callback. Calling an unknown or
 * removed key does nothing. getCallback returns this same instance.
 */
package com.dradatro.topsdk.core.util;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面之间按 key 传递事件
 */
public final class TopCallbackManager {

    private static final TopCallbackManager INSTANCE = new TopCallbackManager();

    private final Map<String, DataCallback> callbacks = new HashMap<>();

    private TopCallbackManager() {
    }

    public static TopCallbackManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(String key, DataCallback callback) {
        callbacks.put(key, callback);
    }

    public void removeCallback(String key) {
        callbacks.remove(key);
    }

    public TopCallbackManager getCallback() {
        return this;
    }

    public void callback(String key, Bundle data) {
        DataCallback callback = callbacks.get(key);
        if (callback != null) {
            callback.callback(data);
        }
    }

    public interface DataCallback {
        void callback(Bundle data);
    }
}
