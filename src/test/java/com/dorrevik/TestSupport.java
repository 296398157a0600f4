package com.dorrevik;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.RequestQueue;
import com.dorrevik.data.UrlBuilder;
import com.dorrevik.data.request.RequestQueueHelper;
import com.dorrevik.stubs.StubServer;
import com.dorrevik.util.ImageUtil;

import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

/** Starts the stand-in server once and waits for answers that Volley delivers on the main looper. */
public final class TestSupport {

    private static StubServer server;

    private TestSupport() {
    }

    /** Starts the stand-in once and points the SDK at it; call it before each test. */
    public static synchronized StubServer server() throws IOException {
        if (server == null) {
            server = StubServer.start();
        }
        UrlBuilder.useHttps = false;
        // an earlier test's requests and image batches must not hold up this one: fresh queue, fresh loader
        RequestQueue queue = ReflectionHelpers.getStaticField(RequestQueueHelper.class, "sQueue");
        if (queue != null) {
            queue.stop();
        }
        ReflectionHelpers.setStaticField(RequestQueueHelper.class, "sQueue", null);
        ReflectionHelpers.setStaticField(ImageUtil.class, "sImageLoader", null);
        return server;
    }

    /** Runs the main looper until cond holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
        }
    }

    /** What the stand-in answers at url, as a page or the game would read it. */
    public static String fetch(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
