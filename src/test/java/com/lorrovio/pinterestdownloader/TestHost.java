package com.lorrovio.pinterestdownloader;

import com.lorrovio.pinterestdownloader.download.PinDownloader;
import com.lorrovio.pinterestdownloader.settings.AppSettings;
import com.lorrovio.pinterestdownloader.stub.PinterestServer;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** Test helpers: the Pinterest stand-in the app is pointed at, a real sign-in, and waiting on the app's threads. */
public final class TestHost {
    private TestHost() {
    }

    public static PinterestServer startServer() throws Exception {
        PinterestServer server = PinterestServer.start();
        AppSettings.getInstance().serverUrl = server.baseUrl();
        return server;
    }

    /** Signs in through the app's own PinDownloader, which saves the session cookie as LoginActivity's thread does. */
    public static void signIn() {
        PinDownloader downloader = new PinDownloader();
        downloader.refreshClientContext();
        assertEquals("ok", downloader.postLogin(PinterestServer.EMAIL, PinterestServer.PASSWORD));
        AppSettings.getInstance().saveCredentials(PinterestApplication.context, PinterestServer.EMAIL, PinterestServer.PASSWORD);
    }

    /** Runs the main looper until the condition holds, failing after the given seconds. */
    public static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in " + seconds + " s");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }
}
