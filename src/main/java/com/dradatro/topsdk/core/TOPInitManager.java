/*
 * Starts the SDK: stores the application context for later lookups, makes a fresh trace ID, and
 * loads top_channel_config.json from assets into TOPStaticChannelConfig.
 */
package com.dradatro.topsdk.core;

import android.content.Context;

import com.dradatro.topsdk.core.common.Constants;
import com.dradatro.topsdk.core.config.TOPStaticChannelConfig;
import com.dradatro.topsdk.core.debug.TOPLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.UUID;

/**
 * SDK 初始化：保存应用上下文，读取渠道配置
 */
public final class TOPInitManager {

    private static final TOPInitManager INSTANCE = new TOPInitManager();

    private Context applicationContext;

    private TOPInitManager() {
    }

    public static TOPInitManager getInstance() {
        return INSTANCE;
    }

    /**
     * Each call replaces the context and the trace ID. Any read or parse failure, including a
     * missing asset, is only logged, so init still returns with the context set.
     */
    public void init(Context context) {
        applicationContext = context.getApplicationContext();
        Constants.traceId = UUID.randomUUID().toString();
        try {
            InputStream in = applicationContext.getAssets().open("top_channel_config.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            // Reads in 1 KB chunks until read returns -1, then decodes the whole buffer as UTF-8
            // at once, so a multibyte character split across two chunks still decodes correctly.
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            in.close();
            TOPStaticChannelConfig.init(new JSONObject(out.toString("UTF-8")));
        } catch (Exception e) {
            TOPLog.e("load top_channel_config.json failed: " + e);
        }
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
