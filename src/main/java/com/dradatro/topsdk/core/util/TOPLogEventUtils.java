/*
 * Reports login and payment events to the server's /log/upload endpoint. Each upload method starts
 * from logParams, which fills the shared fields and sets type to pay or login. It then adds its
 * own fields and posts without a callback, so results are not returned to the caller.
 */
package com.dradatro.topsdk.core.util;

import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.net.TOPHttp;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录、支付日志上报
 */
public final class TOPLogEventUtils {

    private TOPLogEventUtils() {
    }

    public static void uploadPayLog(String event, String group, String uid, String traceId, String payId,
                                    String productId, long duration, boolean isSuccess, TOPError error, String content) {
        Map<String, String> params = logParams("pay", event, group, traceId, duration, isSuccess, error);
        // Null arguments are sent as empty fields, because TOPHttp encodes a null value as an
        // empty string.
        params.put("uid", uid);
        params.put("payId", payId);
        params.put("productId", productId);
        params.put("content", content);
        TOPHttp.post("/log/upload", params, null);
    }

    public static void uploadLoginLog(String event, String group, String loginType, String traceId,
                                      long duration, boolean isSuccess, TOPError error) {
        Map<String, String> params = logParams("login", event, group, traceId, duration, isSuccess, error);
        params.put("loginType", loginType);
        TOPHttp.post("/log/upload", params, null);
    }

    private static Map<String, String> logParams(String type, String event, String group, String traceId,
                                                 long duration, boolean isSuccess, TOPError error) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("event", event);
        params.put("group", group);
        params.put("traceId", traceId);
        params.put("duration", String.valueOf(duration));
        params.put("success", String.valueOf(isSuccess));
        // Without an error, errorCode and errorMsg are sent empty. success is sent as "true" or
        // "false", and duration as decimal text, e.g. 1500 becomes "1500".
        params.put("errorCode", error != null ? String.valueOf(error.getCode()) : "");
        params.put("errorMsg", error != null ? error.getMessage() : "");
        return params;
    }
}
