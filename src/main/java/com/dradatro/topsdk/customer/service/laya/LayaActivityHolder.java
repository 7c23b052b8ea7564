/*
 * Lazily creates one shared holder. On construction it reads the Laya main activity by reflection
 * from the static field mMainActivity of demo.JSBridge. The lookup runs only once per holder, so a
 * null or failed read stays cached for later callers.
 */
package com.dradatro.topsdk.customer.service.laya;

import android.app.Activity;
import android.util.Log;

import java.lang.reflect.Field;

public final class LayaActivityHolder {

  private static volatile LayaActivityHolder instance;

  private Activity activity;

  private LayaActivityHolder() {
    fetchActivity();
  }

  private void fetchActivity() {
    try {
      Class<?> klazz = Class.forName("demo.JSBridge");
      Field field = klazz.getDeclaredField("mMainActivity");
      field.setAccessible(true);
      activity = (Activity) field.get(null);
      if (activity == null) {
        Log.e("KFSdk", "Current Laya activity is null");
      }
    } catch (Exception e) {
      e.printStackTrace();
      Log.e("KFSdk", e.toString());
    }
  }

  public static LayaActivityHolder getInstance() {
    if (instance == null) {
      synchronized (LayaActivityHolder.class) {
        // The second check inside the lock stops two threads that both passed the first check from
        // each building a holder. The volatile field makes the finished instance visible to other
        // threads.
        if (instance == null) {
          instance = new LayaActivityHolder();
        }
      }
    }
    return instance;
  }

  public Activity getActivity() {
    return activity;
  }
}
