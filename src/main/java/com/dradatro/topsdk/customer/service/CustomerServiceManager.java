/*
 * Customer service entry point. The appId from init is kept in a static field. enter needs that
 * appId: it builds the /help/faq URL from baseUrl and the role data and opens it in
 * TOPWebViewActivity.
 */
package com.dradatro.topsdk.customer.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.dradatro.topsdk.core.config.TOPStaticChannelConfig;
import com.dradatro.topsdk.core.ui.TOPWebViewActivity;
import com.dradatro.topsdk.customer.service.bean.TOPCustomerServiceInfo;

/**
 * 客服入口：init 保存 appId，enter 打开帮助页面
 */
public final class CustomerServiceManager {

  private static String appId;

  private CustomerServiceManager() {
  }

  public static void init(Activity activity, String appId) {
    CustomerServiceManager.appId = appId;
  }

  public static void enter(Activity activity, TOPCustomerServiceInfo info) {
    // Calls before init, or without an activity, only log an error and return.
    if (appId == null || activity == null) {
      Log.e("KFSdk", "CustomerServiceManager enter before init");
      return;
    }
    // appendQueryParameter encodes each value, so roleName "A B" becomes roleName=A%20B. info must
    // not be null.
    String url = Uri.parse(TOPStaticChannelConfig.getBaseUrl() + "/help/faq").buildUpon()
        .appendQueryParameter("appId", appId)
        .appendQueryParameter("roleId", info.getRoleId())
        .appendQueryParameter("roleName", info.getRoleName())
        .appendQueryParameter("extraJson", info.getExtraJson())
        .build().toString();
    Intent intent = new Intent(activity, TOPWebViewActivity.class);
    intent.putExtra("url", url);
    activity.startActivity(intent);
  }
}
