/*
 * Sends form-encoded POST requests to the server and returns the parsed JSON. post hands each call
 * to a shared thread pool. On that thread, request builds the body, does the HTTP exchange and
 * parses the reply. post then turns the reply into data or a TOPError and posts the callback to
 * the main looper. With a null callback the request still runs, but nothing is reported back.
 */
package com.dradatro.topsdk.core.net;

import android.os.Handler;
import android.os.Looper;

import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.config.TOPStaticChannelConfig;
import com.dradatro.topsdk.core.debug.TOPLog;
import com.dradatro.topsdk.core.error.TOPErrorUtils;
import com.dradatro.topsdk.core.listener.TOPCallback;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK 服务端请求：表单 POST 到 baseUrl + path，回复 {"code":200,"msg":"...","data":{...}}，
 * 回调在主线程
 */
public final class TOPHttp {

    /**
     * A cached pool creates threads as needed and reuses idle ones, so concurrent posts do not
     * wait behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private TOPHttp() {
    }

    public static void post(final String path, final Map<String, String> params, final TOPCallback<JSONObject> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject data = null;
                TOPError error = null;
                try {
                    JSONObject reply = request(path, params);
                    // Any code other than 200 becomes a TOPError carrying the server's code and
                    // msg. A missing code reads as 0, so it counts as a failure.
                    if (reply.optInt("code") == 200) {
                        data = reply.optJSONObject("data");
                        // A success reply without a data object still yields an empty JSONObject,
                        // so onSuccess never receives null.
                        if (data == null) {
                            data = new JSONObject();
                        }
                    } else {
                        error = new TOPError(reply.optInt("code"), reply.optString("msg"));
                    }
                } catch (Exception e) {
                    TOPLog.w("request " + path + " failed: " + e);
                    // Every exception ends here as 7404. That includes connect or read timeouts, a
                    // malformed URL, an HTTP error status (getInputStream throws), unparseable
                    // JSON, and a null params map.
                    error = TOPErrorUtils.getTopError(7404);
                }
                // Without a callback the outcome is dropped here; a failure has already been
                // logged.
                if (callback == null) {
                    return;
                }
                // These final copies let the main-thread Runnable capture the outcome.
                final JSONObject result = data;
                final TOPError failure = error;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailed(failure);
                        }
                    }
                });
            }
        });
    }

    private static JSONObject request(String path, Map<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        // Keys and values are UTF-8 URL-encoded and joined as k=v&k=v, and a null value is sent
        // empty, so {a=1, b=null} gives "a=1&b=". Field order follows the map's iteration order.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        // The URL is baseUrl plus path, so TOPStaticChannelConfig.init must run first. With an
        // empty baseUrl a path like "/log/upload" has no protocol, URL throws, and the call fails
        // as 7404.
        HttpURLConnection conn = (HttpURLConnection) new URL(TOPStaticChannelConfig.getBaseUrl() + path).openConnection();
        try {
            // Times are in milliseconds; exceeding either one throws.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) != -1) {
                reply.write(buffer, 0, length);
            }
            in.close();
            return new JSONObject(reply.toString("UTF-8"));
        } finally {
            // disconnect runs on every path, including when an exception is thrown.
            conn.disconnect();
        }
    }
}
