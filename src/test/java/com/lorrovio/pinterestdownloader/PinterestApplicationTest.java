/*
 * Checks that starting the application reads stored preferences into AppSettings and overwrites
 * the numeric limits with fixed values. The test writes preferences and sets every limit to 1 or 2
 * first, so each expected value can only come from onCreate and not from state left over from
 * other tests.
 */
package com.lorrovio.pinterestdownloader;

import android.preference.PreferenceManager;

import com.lorrovio.pinterestdownloader.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class PinterestApplicationTest {
    @Test
    public void startLoadsPreferencesAndRemoteConfigDefaults() {
        // Draining the main looper first lets any work queued by the automatic application start
        // finish before the test values are written.
        ShadowLooper.idleMainLooper();
        PinterestApplication app = (PinterestApplication) RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(app.getString(R.string.PrefKey_NumberOfGridColumn), 5)
                .putBoolean(app.getString(R.string.PrefKey_download_only_over_wifi), false)
                .putString(AppSettings.emailKey, "a@b.c").commit();
        AppSettings s = AppSettings.getInstance();
        s.freePinLimit = s.paidPinLimit = s.pageSize = s.freePinDownloadWaitTime = 1;
        s.freeDownloadThreads = s.paidDownloadThreads = s.slideShowAdEvery = 2;

        // onCreate is called a second time by hand, because Robolectric already ran it once when
        // it built the test application.
        app.onCreate();
        // Idling the looper runs anything onCreate posted before the asserts.
        ShadowLooper.idleMainLooper();
        assertEquals(5, s.numberOfGridColumns);
        assertFalse(s.downloadOnlyOverWifi);
        assertEquals("a@b.c", s.email);
        assertEquals(200, s.freePinLimit);
        assertEquals(10000, s.paidPinLimit);
        assertEquals(25, s.pageSize);
        assertEquals(1000, s.freePinDownloadWaitTime);
        // Set to 2 above and expected as 1, which shows this limit is reset by onCreate too.
        assertEquals(1, s.freeDownloadThreads);
        assertEquals(10, s.paidDownloadThreads);
        assertEquals(10, s.slideShowAdEvery);
    }
}
