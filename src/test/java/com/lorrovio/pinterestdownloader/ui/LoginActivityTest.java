/*
 * Exercises the sign-in screen against the local PinterestServer through its exposed fields and
 * button. Correct credentials must disable the button while the request runs. The screen must then
 * finish with RESULT_OK after saving the email, password and session cookie to default shared
 * preferences and AppSettings. A refused password must leave the screen open with an error, and
 * malformed fields must be flagged without any request. The sign-up link must open a browser, and
 * Back must cancel. Each test builds a fresh activity after the server starts.
 */
package com.lorrovio.pinterestdownloader.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lorrovio.pinterestdownloader.R;
import com.lorrovio.pinterestdownloader.TestHost;
import com.lorrovio.pinterestdownloader.settings.AppSettings;
import com.lorrovio.pinterestdownloader.stub.PinterestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private PinterestServer server;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestHost.startServer();
        // setup() takes the activity through create, start and resume, so its views are ready when
        // submit fills them.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Fills both fields and taps the button, the same path a user takes to submit.
     */
    private void submit(String email, String password) {
        activity._emailText.setText(email);
        activity._passwordText.setText(password);
        activity._loginButton.performClick();
    }

    @Test
    public void signInSavesCredentialsAndCookieAndReturnsOk() throws Exception {
        submit(PinterestServer.EMAIL, PinterestServer.PASSWORD);
        // Checked right after the click, before the asynchronous sign-in can finish, so a disabled
        // button shows the request is in flight.
        assertTrue(!activity._loginButton.isEnabled());
        TestHost.waitFor(activity::isFinishing, 10);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        AppSettings settings = AppSettings.getInstance();
        assertEquals(PinterestServer.EMAIL, settings.email);
        assertEquals(PinterestServer.PASSWORD, prefs.getString(AppSettings.passwordKey, null));
        assertEquals(PinterestServer.EMAIL, prefs.getString(AppSettings.emailKey, null));
        // isSession proves the stored cookie is one the server actually issued, not just any
        // non-null string; the same value must also be persisted under the CookieString key.
        assertTrue(server.isSession(settings.cookieString));
        assertEquals(settings.cookieString, prefs.getString("CookieString", null));
    }

    @Test
    public void refusedSignInShowsLoginFailedAndReenablesButton() throws Exception {
        submit(PinterestServer.EMAIL, "wrong");
        // The refusal arrives asynchronously, so the test waits for the password error to appear
        // before checking anything else.
        TestHost.waitFor(() -> activity._passwordText.getError() != null, 10);
        assertEquals("login failed", activity._passwordText.getError().toString());
        assertTrue(activity._loginButton.isEnabled());
        assertTrue(!activity.isFinishing());
        assertNull(AppSettings.getInstance().cookieString);
    }

    @Test
    public void badFieldsAreFlaggedWithoutRequest() {
        // Comparing the request count before and after proves validation stops the click before
        // any network call is made.
        int before = server.requests().size();
        submit("not-an-email", "");
        assertEquals(activity.getString(R.string.email_failed_prompt), activity._emailText.getError().toString());
        assertEquals(activity.getString(R.string.login_failed), activity._passwordText.getError().toString());
        assertTrue(activity._loginButton.isEnabled());
        assertEquals(before, server.requests().size());
    }

    @Test
    public void signUpLinkOpensBrowserAndBackCancels() {
        activity._signupLink.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // Only the https scheme is pinned down; the exact sign-up address is left to the activity.
        assertTrue(started.getData().toString().startsWith("https://"));
        // Back while the screen is still open must finish it and report RESULT_CANCELED to the
        // caller.
        activity.onBackPressed();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
    }
}
