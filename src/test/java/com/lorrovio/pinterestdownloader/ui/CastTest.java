/*
 * Checks the Cast wiring under Robolectric. The shared CastContext must carry the default media
 * receiver and the expanded-controls activity. Once a session is started by hand, opening the
 * slideshow must show the cast button overlay and push the current page to the session's
 * RemoteMediaClient. setUp signs in against a local PinterestServer and clears the Wi-Fi-only gate
 * so the board can load.
 */
package com.lorrovio.pinterestdownloader.ui;

import android.view.View;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.lorrovio.pinterestdownloader.R;
import com.lorrovio.pinterestdownloader.TestHost;
import com.lorrovio.pinterestdownloader.cast.ExpandedControlsActivity;
import com.lorrovio.pinterestdownloader.settings.AppSettings;
import com.lorrovio.pinterestdownloader.stub.PinterestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CastTest {
    private PinterestServer server;

    @Before
    public void setUp() throws Exception {
        ShadowLooper.idleMainLooper();
        server = TestHost.startServer();
        TestHost.signIn();
        AppSettings.getInstance().downloadOnlyOverWifi = false;
        AppSettings.getInstance().slideShowAdEvery = 10;
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void castButtonOverlayAndEachShownPageLoadedOnReceiver() throws Exception {
        // CastContext is a process-wide shared instance, so these option checks read whatever the
        // application configured when it started.
        CastContext cast = CastContext.getSharedInstance(RuntimeEnvironment.getApplication());
        CastOptions options = cast.getCastOptions();
        assertEquals(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID, options.getReceiverApplicationId());
        assertEquals(ExpandedControlsActivity.class.getName(), options.getCastMediaOptions().getExpandedControllerActivityClassName());

        // The session is created and started before the activity opens, so the slideshow already
        // finds a connected session when it shows its first page.
        CastSession session = new CastSession(RuntimeEnvironment.getApplication(), CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID, "s1");
        cast.getSessionManager().startSession(session);
        MainActivity activity = SlideshowTest.openAt(server, PinterestServer.VIDEOS_BOARD, 0);
        assertEquals(R.id.media_route_menu_item, activity.castMenuItem.getItemId());
        assertEquals(activity.castMenuItem, activity.castOverlay.getMenuItem());
        assertEquals(activity.getString(R.string.introducing_cast), activity.castOverlay.getTitleText());

        RemoteMediaClient client = session.getRemoteMediaClient();
        // The receiver is loaded asynchronously, so the test polls until media info appears
        // instead of reading it at once.
        TestHost.waitFor(() -> client.getMediaInfo() != null, 10);
        // Page 0 of the videos board is a video, so its video URL is the expected content id.
        assertEquals(SlideshowTest.item(activity, 0).videoUrl, client.getMediaInfo().getContentId());
        // Child 0 of the pager holds a page's tap zones; its right transparent view steps forward
        // one page.
        View right = SlideshowTest.pager(activity).getChildAt(0).findViewById(R.id.right_transparent_view);
        right.performClick();
        ShadowLooper.idleMainLooper();
        // After stepping to page 1, the receiver's content must change, and the test expects that
        // page's image URL as the new content id.
        assertEquals(SlideshowTest.item(activity, 1).imageUrl, client.getMediaInfo().getContentId());
    }
}
