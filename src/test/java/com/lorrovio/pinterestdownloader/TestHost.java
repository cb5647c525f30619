/*
 * Test helpers that change process-wide state: the server address and saved credentials in
 * AppSettings, and FileProvider's root cache, all of which outlive a single test. The waiting
 * helper drives Robolectric's main looper from the test thread, so main-thread work posted by the
 * app's background threads actually runs.
 */
package com.lorrovio.pinterestdownloader;

import com.lorrovio.pinterestdownloader.download.PinDownloader;
import com.lorrovio.pinterestdownloader.settings.AppSettings;
import com.lorrovio.pinterestdownloader.stub.PinterestServer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** Test helpers: the Pinterest stand-in the app is pointed at, a real sign-in, and waiting on the app's threads. */
public final class TestHost {
    private TestHost() {
    }

    public static PinterestServer startServer() throws Exception {
        PinterestServer server = PinterestServer.start();
        // Links on other hosts are then resolved through this address, as PinDownloaderTest's
        // foreign-host test checks.
        AppSettings.getInstance().serverUrl = server.baseUrl();
        return server;
    }

    /** Signs in through the app's own PinDownloader, which saves the session cookie as LoginActivity's thread does. */
    public static void signIn() {
        PinDownloader downloader = new PinDownloader();
        // The client context is refreshed before postLogin, the same order
        // refusedSignInSavesNoCookie uses.
        downloader.refreshClientContext();
        // postLogin answers "ok" on success and "failed" on refusal.
        assertEquals("ok", downloader.postLogin(PinterestServer.EMAIL, PinterestServer.PASSWORD));
        // Saving puts the email and password into preferences, so a later loadPreferences brings
        // them back.
        AppSettings.getInstance().saveCredentials(PinterestApplication.context, PinterestServer.EMAIL, PinterestServer.PASSWORD);
    }

    /** Runs the main looper until the condition holds, failing after the given seconds. */
    public static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        // seconds * 1000L widens to long before multiplying, so a large wait cannot overflow int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in " + seconds + " s");
            }
            // Idling runs main-thread work that background threads have posted; the 20 ms sleep
            // gives those threads time to progress between checks.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One last idle runs callbacks posted in the same step that made the condition true.
        ShadowLooper.idleMainLooper();
    }

    /** True when the view tree holds a TextView showing the text (a snackbar's, a dialog's ...). */
    public static boolean shows(View view, String text) {
        // contentEquals compares against any CharSequence, including styled text, without
        // converting it to a String first.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** FileProvider keeps its roots in a static cache, but each Robolectric test has its own cache dir. */
    public static void forgetFileProviderRoots() throws Exception {
        // Without the clear, a later test's FileProvider calls would use roots computed for an
        // earlier test's cache directory.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
