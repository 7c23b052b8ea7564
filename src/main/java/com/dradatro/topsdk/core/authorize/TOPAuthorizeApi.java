/*
 * Maps a platform type to a handler class name and loads it by reflection, so only handler classes
 * present at runtime can authorize. Handlers are cached by type for each instance, and every
 * authorize call runs onCreate with the current activity before authorize. Activity results are
 * routed to cached handlers by request code, and release calls release on each cached handler.
 */
package com.dradatro.topsdk.core.authorize;

import android.app.Activity;
import android.content.Intent;

import com.dradatro.topsdk.core.config.TOPPlatformConfig;
import com.dradatro.topsdk.core.debug.TOPLog;
import com.dradatro.topsdk.core.enums.PlatformTypeEnum;
import com.dradatro.topsdk.core.error.TOPErrorUtils;
import com.dradatro.topsdk.core.handler.TOPSSOHandler;
import com.dradatro.topsdk.core.listener.TOPAuthListener;

import java.lang.ref.WeakReference;
import java.util.EnumMap;
import java.util.Map;

/**
 * 平台授权入口：按类型创建对应的 handler，并把页面结果交给它
 */
public final class TOPAuthorizeApi {

    private static TOPAuthorizeApi instance;

    private final WeakReference<Activity> activityRef;
    private final Map<PlatformTypeEnum, TOPSSOHandler> handlers = new EnumMap<>(PlatformTypeEnum.class);

    private TOPAuthorizeApi(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * 每个页面一个实例
     */
    public static synchronized TOPAuthorizeApi get(Activity activity) {
        // A new instance with an empty handler cache replaces the old one when a different
        // activity asks or the old activity has been collected, so handlers from an earlier page
        // are not reused.
        if (instance == null || instance.activityRef.get() != activity) {
            instance = new TOPAuthorizeApi(activity);
        }
        return instance;
    }

    private static String handlerClassName(PlatformTypeEnum type) {
        switch (type) {
            case GOOGLE:
                return "com.dradatro.topsdk.google.handler.TOPGoogleHandler";
            case FACEBOOK:
                return "com.dradatro.topsdk.facebook.handler.TOPFacebookHandler";
            case EMAIL:
                return "com.dradatro.topsdk.email.handler.TOPEmailHandler";
            // GUEST and any other unlisted type get null, which makes Class.forName throw;
            // authorize then reports error 7209.
            default:
                return null;
        }
    }

    public void authorize(PlatformTypeEnum type, TOPAuthListener listener) {
        TOPSSOHandler handler = handlers.get(type);
        if (handler == null) {
            try {
                // Needs an accessible no-argument constructor; on failure nothing is cached, so
                // the next call tries again.
                handler = (TOPSSOHandler) Class.forName(handlerClassName(type)).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                TOPLog.e("no handler for " + type + ": " + e);
                if (listener != null) {
                    listener.onError(type, 0, TOPErrorUtils.getTopError(7209));
                }
                return;
            }
            handlers.put(type, handler);
        }
        handler.onCreate(activityRef.get(), new TOPPlatformConfig.Platform(type));
        handler.authorize(listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (TOPSSOHandler handler : handlers.values()) {
            // Every cached handler whose request code matches gets the result; the others are
            // skipped.
            if (handler.getRequestCode() == requestCode) {
                handler.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void release() {
        for (TOPSSOHandler handler : handlers.values()) {
            handler.release();
        }
    }
}
