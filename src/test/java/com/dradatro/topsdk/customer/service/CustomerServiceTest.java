/*
 * Checks three customer-service parts under Robolectric: the Laya plugin that opens the help page,
 * ImageCompressor turning a large PNG into a smaller JPEG, and ImageUploadTask sending a file and
 * returning a URL. setUp starts a server through StandIn.start together with a plain activity, and
 * tearDown stops the server. The help URL is expected under server.baseUrl(), and the URL returned
 * by an upload is fetched back and compared, so both the plugin and the upload task have to reach
 * that server for the tests to pass.
 */
package com.dradatro.topsdk.customer.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.dradatro.topsdk.core.ui.TOPWebViewActivity;
import com.dradatro.topsdk.customer.service.compression.CompressCallback;
import com.dradatro.topsdk.customer.service.compression.ImageCompressor;
import com.dradatro.topsdk.customer.service.laya.TOPCustomerServiceLayaPlugin;
import com.dradatro.topsdk.customer.service.listener.UploadListener;
import com.dradatro.topsdk.customer.service.net.ImageUploadTask;
import com.dradatro.topsdk.testing.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import demo.JSBridge;
import stubs.TopStandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomerServiceTest {

    private TopStandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void layaPluginOpensTheHelpPageForTheRoleAfterInit() {
        // The plugin finds its activity through JSBridge.mMainActivity, so the field is set before
        // any plugin call.
        JSBridge.mMainActivity = activity;
        String role = "{\"roleId\":\"r1\",\"roleName\":\"Knight\",\"extraJson\":\"{}\"}";
        // Calling enter before init starts nothing.
        TOPCustomerServiceLayaPlugin.enter(role);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // After init, an empty string and malformed JSON are both dropped without throwing and
        // without starting a screen.
        TOPCustomerServiceLayaPlugin.init("app-7");
        TOPCustomerServiceLayaPlugin.enter("");
        TOPCustomerServiceLayaPlugin.enter("{not json");
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A valid role opens TOPWebViewActivity. Its "url" extra points at /help/faq on the
        // server, with appId taken from init and roleName taken from the role JSON as query
        // parameters.
        TOPCustomerServiceLayaPlugin.enter(role);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TOPWebViewActivity.class.getName(), intent.getComponent().getClassName());
        Uri url = Uri.parse(intent.getStringExtra("url"));
        assertEquals(server.baseUrl() + "/help/faq", url.getScheme() + "://" + url.getAuthority() + url.getPath());
        assertEquals("app-7", url.getQueryParameter("appId"));
        assertEquals("Knight", url.getQueryParameter("roleName"));
        // Building the web view screen from that intent checks that it starts with the extra it
        // was given.
        Robolectric.buildActivity(TOPWebViewActivity.class, intent).setup();
    }

    @Test
    public void compressorWritesASmallerJpegOrFails() throws Exception {
        File png = new File(activity.getCacheDir(), "shot.png");
        FileOutputStream out = new FileOutputStream(png);
        // At 3000x2000 the image is larger than 1280 on both sides, so it has to be scaled down to
        // pass the bound checked below.
        Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The file has a .png name but holds text, so decoding fails and the compressor has to
        // report failure.
        File text = new File(activity.getCacheDir(), "note.png");
        Files.write(text.toPath(), "not an image".getBytes());

        final List<Object> events = new ArrayList<>();
        CompressCallback callback = new CompressCallback() {
            @Override public void onStart() { events.add("start"); }
            @Override public void onSuccess(File file) { events.add(file); }
            @Override public void onFailure() { events.add("failure"); }
        };
        // The events are read right after launch with no wait: onStart comes first, then the
        // output file.
        new ImageCompressor.Builder(activity).load(png).setCompressListener(callback).launch();
        assertEquals("start", events.get(0));
        File jpeg = (File) events.get(1);
        assertEquals(activity.getCacheDir(), jpeg.getParentFile());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the header, which is enough for the MIME type and the
        // dimensions without decoding any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(jpeg.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        assertTrue(options.outWidth <= 1280 && options.outHeight <= 1280);

        events.clear();
        new ImageCompressor.Builder(activity).load(text).setCompressListener(callback).launch();
        // Failure arrives as the second event, after onStart.
        assertEquals("failure", events.get(1));
    }

    @Test
    public void uploadGivesTheUrlOfTheSameBytes() throws Exception {
        File file = new File(activity.getCacheDir(), "upload.jpg");
        byte[] bytes = new byte[5000];
        // Each byte is i*31 truncated to a byte (index 1 is 31, index 9 is 279 & 0xFF = 23), so a
        // truncated or reordered upload would not compare equal.
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 31);
        }
        Files.write(file.toPath(), bytes);
        final List<String> results = new ArrayList<>();
        UploadListener listener = new UploadListener() {
            @Override public void onSuccess(String imgUrl) { results.add(imgUrl); }
            @Override public void onFailure() { results.add("failure"); }
        };
        ImageUploadTask task = new ImageUploadTask();
        task.setListener(listener);
        // The task reports on its own schedule, so StandIn.await polls until the listener has
        // recorded a result.
        task.execute(file);
        StandIn.await(() -> !results.isEmpty());
        // The returned URL is opened, and its content has to match the bytes written exactly.
        try (InputStream in = new URL(results.get(0)).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }

        task = new ImageUploadTask();
        task.setListener(listener);
        // A missing file makes the task call onFailure, and the server also gets a log entry whose
        // errorMsg is "file not found"; that entry can arrive later, hence the await.
        task.execute(new File(activity.getCacheDir(), "missing.jpg"));
        StandIn.await(() -> results.size() == 2);
        assertEquals("failure", results.get(1));
        StandIn.await(() -> server.logs().stream().anyMatch(l -> "file not found".equals(l.get("errorMsg"))));
    }
}
