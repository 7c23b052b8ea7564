/*
 * Base class for third-party login handlers. onCreate stores the context and, when that context is
 * an Activity, a weak reference to it, which subclasses use to start login screens. Subclasses
 * supply authorization, sign-out, platform info and result handling, each keyed by its own request
 * code. getActivity returns null before onCreate, for a non-Activity context, or once the activity
 * has been collected.
 */
package com.dradatro.topsdk.core.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dradatro.topsdk.core.config.TOPPlatformConfig;
import com.dradatro.topsdk.core.listener.TOPAuthListener;

import java.lang.ref.WeakReference;

/**
 * 第三方平台登录处理基类
 */
public abstract class TOPSSOHandler {

    private Context context;
    private WeakReference<Activity> activityRef;

    public void onCreate(Context context, TOPPlatformConfig.Platform platform) {
        this.context = context;
        if (context instanceof Activity) {
            activityRef = new WeakReference<>((Activity) context);
        }
    }

    public Context getContext() {
        return context;
    }

    public Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    /**
     * True only when an activity is attached and not finishing; TOPEmailHandler checks it before
     * starting its login screen.
     */
    public boolean isSurviveActivity() {
        Activity activity = getActivity();
        return activity != null && !activity.isFinishing();
    }

    public abstract int getRequestCode();

    public abstract void authorize(TOPAuthListener listener);

    public abstract boolean isAuthorizeCancel();

    public abstract void deleteAuth(TOPAuthListener listener);

    public abstract boolean isAuthorize();

    public abstract boolean isInstall();

    public abstract void getPlatformInfo(TOPAuthListener listener);

    public abstract void release();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
