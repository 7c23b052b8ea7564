package demo;

import android.app.Activity;

/** The Laya engine's bridge, which the host game holds: the test plays the host. */
public class JSBridge {
    public static Activity mMainActivity;
}
