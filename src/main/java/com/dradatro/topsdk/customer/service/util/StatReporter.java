/*
 * Posts a customer-service statistics event to /help/stat without a callback, so its result never
 * reaches the caller. errorCode is always sent as number text, even when success is true.
 */
package com.dradatro.topsdk.customer.service.util;

import com.dradatro.topsdk.core.net.TOPHttp;

import java.util.HashMap;
import java.util.Map;

/**
 * 客服模块的统计上报
 */
public final class StatReporter {

  private StatReporter() {
  }

  public static void report(String event, String group, boolean success, int code, String msg, String duration) {
    Map<String, String> params = new HashMap<>();
    params.put("event", event);
    params.put("group", group);
    params.put("success", String.valueOf(success));
    params.put("errorCode", String.valueOf(code));
    params.put("errorMsg", msg);
    params.put("duration", duration);
    TOPHttp.post("/help/stat", params, null);
  }
}
