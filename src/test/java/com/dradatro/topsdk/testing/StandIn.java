package com.dradatro.topsdk.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.dradatro.topsdk.core.TOPInitManager;
import com.dradatro.topsdk.core.config.TOPStaticChannelConfig;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import stubs.TopStandInServer;

/** Starts the stand-in server in-process and points the SDK's channel config at it. */
public final class StandIn {

    private StandIn() {
    }

    public static TopStandInServer start() throws Exception {
        TopStandInServer server = TopStandInServer.start(0);
        TOPInitManager.getInstance().init(RuntimeEnvironment.getApplication());
        // the shipped config, with its baseUrl moved to this server's port
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open("top_channel_config.json");
        JSONObject config = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        in.close();
        TOPStaticChannelConfig.init(config.put("baseUrl", server.baseUrl()));
        return server;
    }

    /** Runs the main looper until the condition holds (server replies arrive on other threads). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
