/*
 * Checks three AppSettings behaviours on the shared singleton: cookie expiry at 30 days after
 * cookieCreationTime, credentials surviving a save and reload through preferences, and the
 * Wi-Fi-only switch being both set in memory and stored. The field initialisers capture the
 * singleton's values before each test, and tearDown writes them back because the instance outlives
 * the test.
 */
package com.lorrovio.pinterestdownloader.settings;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    private static final long DAY = 86_400_000L;
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final AppSettings s = AppSettings.getInstance();
    private final String email = s.email, password = s.password, cookie = s.cookieString, csrf = s.csrfToken;
    private final long cookieTime = s.cookieCreationTime;
    private final boolean wifiOnly = s.downloadOnlyOverWifi;

    @After
    public void tearDown() {
        s.email = email; s.password = password; s.cookieString = cookie; s.csrfToken = csrf;
        s.cookieCreationTime = cookieTime; s.downloadOnlyOverWifi = wifiOnly;
    }

    @Test
    public void cookieExpiresAfterThirtyDays() {
        // saveCookie stamps the creation time with the current time, so a fresh cookie is not
        // expired.
        s.saveCookie(ctx, "_pinterest_sess=x", "t");
        assertFalse(s.isCookieExpired());
        // 29 days back is still valid and 31 days back is expired; the exact 30-day point is not
        // tested.
        s.cookieCreationTime = System.currentTimeMillis() - 29 * DAY;
        assertFalse(s.isCookieExpired());
        s.cookieCreationTime = System.currentTimeMillis() - 31 * DAY;
        assertTrue(s.isCookieExpired());
    }

    @Test
    public void savedCredentialsComeBackOnTheNextLoad() {
        s.saveCredentials(ctx, "me@example.com", "p&ss word");
        // Blanking the fields makes the reload the only source of the values; the password's & and
        // space must come back unchanged.
        s.email = s.password = "";
        s.loadPreferences(ctx);
        assertEquals("me@example.com", s.email);
        assertEquals("p&ss word", s.password);
    }

    @Test
    public void wifiOnlyChoiceIsSetAndStored() {
        s.setDownloadOnlyOverWifi(ctx, false);
        assertFalse(s.downloadOnlyOverWifi);
        // Setting the field to true by hand shows that loadPreferences reads the stored false
        // rather than keeping the field.
        s.downloadOnlyOverWifi = true;
        s.loadPreferences(ctx);
        assertFalse(s.downloadOnlyOverWifi);
    }
}
