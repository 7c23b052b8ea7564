/*
 * Entry points called from the Laya side. init and enter hand their work to CustomerServiceManager
 * on the activity's UI thread, using the activity cached in LayaActivityHolder. When that activity
 * is null, the work is dropped after a log line, so neither call reaches the manager.
 */
package com.dradatro.topsdk.customer.service.laya;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.dradatro.topsdk.customer.service.CustomerServiceManager;
import com.dradatro.topsdk.customer.service.bean.TOPCustomerServiceInfo;

import org.json.JSONObject;

public class TOPCustomerServiceLayaPlugin {

  private static final String TAG = "KFSdk";

  public static void enter(String roleInfo) {
    Log.d(TAG, "TOPCustomerServiceLayaPlugin enter");
    final TOPCustomerServiceInfo info = new TOPCustomerServiceInfo();
    // Null or empty role info ends the call before parsing, so nothing is posted.
    if (TextUtils.isEmpty(roleInfo)) {
      return;
    }
    try {
      JSONObject roleData = new JSONObject(roleInfo);
      // optString returns an empty string for a missing key, so absent fields become empty rather
      // than null.
      info.setRoleId(roleData.optString("roleId"));
      info.setRoleName(roleData.optString("roleName"));
      info.setExtraJson(roleData.optString("extraJson"));
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }
    runTaskInUiThread(new Runnable() {
      @Override
      public void run() {
        CustomerServiceManager.enter(getLayaActivity(), info);
      }
    });
  }

  private static Activity getLayaActivity() {
    return LayaActivityHolder.getInstance().getActivity();
  }

  public static void init(final String appId) {
    Log.d(TAG, "TOPCustomerServiceLayaPlugin init Sdk appId " + appId);
    runTaskInUiThread(new Runnable() {
      @Override
      public void run() {
        CustomerServiceManager.init(getLayaActivity(), appId);
      }
    });
  }

  /**
   * The activity serves both as the thread target and as the gate: with no activity, the task is
   * never run.
   */
  private static void runTaskInUiThread(Runnable task) {
    Activity activity = LayaActivityHolder.getInstance().getActivity();
    if (activity != null) {
      activity.runOnUiThread(task);
    } else {
      Log.d(TAG, "TOPCustomerServiceLayaPlugin getLayaMainActivity is null");
    }
  }
}
