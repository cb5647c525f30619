/*
 * Drives the share-target activity with ACTION_SEND text intents. A pin link, even one inside
 * other words, should be fetched from the local PinterestServer and cached. It should then be
 * offered through a chooser whose SEND intent streams the cached file through the app's content
 * provider authority. The activity must stay open until the chooser result arrives and then close.
 * A link that is not a pin should raise an error dialog instead, whose OK button ends the
 * activity.
 */
package com.lorrovio.pinterestdownloader.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.lorrovio.pinterestdownloader.R;
import com.lorrovio.pinterestdownloader.TestHost;
import com.lorrovio.pinterestdownloader.stub.PinterestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DirectPinShareActivityTest {
    private PinterestServer server;

    @Before
    public void setUp() throws Exception {
        ShadowLooper.idleMainLooper();
        TestHost.forgetFileProviderRoots();
        server = TestHost.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Builds and fully starts the activity with a plain-text share, the way another app hands over
     * a link; the text is passed unchanged, so tests can put other words around the link.
     */
    private DirectPinShareActivity share(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        return Robolectric.buildActivity(DirectPinShareActivity.class, intent).setup().get();
    }

    @Test
    public void sharedPinIsCachedAndOfferedThenAdThenClose() throws Exception {
        // The link follows other words, so the activity must pick the URL out of the surrounding
        // text.
        DirectPinShareActivity activity = share("Look at this " + server.baseUrl() + PinterestServer.IMAGE_PIN);
        // The chooser is started for a result, so the wait is on the started-for-result queue
        // rather than on plain started activities.
        TestHost.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 10);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.lorrovio.pinterestdownloader.provider", stream.getAuthority());
        // The URI's last segment names the file in the cache directory; a non-zero length shows
        // the pin was really downloaded before it was offered.
        File cached = new File(activity.getCacheDir(), stream.getLastPathSegment());
        assertTrue(cached.length() > 0);

        assertFalse(activity.isFinishing());
        // Delivering the chooser result alone does not finish the activity. The finish comes from
        // work posted to the main looper, which runs only at the idle below. The test also expects
        // no loaded interstitial at that point.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper();
        assertFalse(activity.interstitialAd.isLoaded());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nonPinLinkShowsErrorWhoseOkCloses() throws Exception {
        // A board link is not a single pin, so the test expects the error_accept_only_pin message
        // rather than a chooser.
        DirectPinShareActivity activity = share(server.baseUrl() + PinterestServer.CATS_BOARD);
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null, 10);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.error_accept_only_pin),
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button's handler takes effect through the main looper, hence the idle
        // before checking isFinishing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
