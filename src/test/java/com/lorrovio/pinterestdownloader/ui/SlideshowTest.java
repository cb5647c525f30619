/*
 * Tests the full-screen slideshow opened from the grid. It covers edge-tap paging that does not
 * wrap, Back first restoring the toolbar and then closing the pager, and timed auto-advance that
 * stops on the last page. It also covers binding after the app returns from the background, and
 * the page menu's copy, share, download and play actions. setUp signs in and sets a one-second
 * slide duration, so timing is driven by advancing the main looper clock. openAt, pager and item
 * are static so CastTest can reuse them.
 */
package com.lorrovio.pinterestdownloader.ui;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lorrovio.pinterestdownloader.R;
import com.lorrovio.pinterestdownloader.TestHost;
import com.lorrovio.pinterestdownloader.model.MainViewModel;
import com.lorrovio.pinterestdownloader.model.MainViewModelFactory;
import com.lorrovio.pinterestdownloader.model.MediaItem;
import com.lorrovio.pinterestdownloader.settings.AppSettings;
import com.lorrovio.pinterestdownloader.stub.PinterestServer;
import com.lorrovio.pinterestdownloader.ui.gridview.GridviewFragment;
import com.lorrovio.pinterestdownloader.ui.slideshow.SlideshowFragment;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SlideshowTest {
    private PinterestServer server;
    private MainActivity activity;
    /**
     * Static because openAt is static; it holds the controller of the last activity openAt built,
     * which the background test drives out and back in.
     */
    private static ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        ShadowLooper.idleMainLooper();
        TestHost.forgetFileProviderRoots();
        server = TestHost.startServer();
        TestHost.signIn();
        AppSettings settings = AppSettings.getInstance();
        settings.downloadOnlyOverWifi = false;
        settings.freePinLimit = 200;
        settings.pageSize = 25;
        settings.slideShowAdEvery = 1;
        settings.slideShowDuration = 1;
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }


    /** Shares the board link into MainActivity, waits for the grid, then taps the pin at position. */
    static MainActivity openAt(PinterestServer server, String board, int position) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class, MainActivityTest.share(server.baseUrl() + board)).setup();
        MainActivity a = controller.get();
        // The grid fragment is found by its tag; its RecyclerView is the one the share intent
        // fills.
        RecyclerView grid = ((GridviewFragment) a.getSupportFragmentManager().findFragmentByTag("GridviewFragment")).mRecyclerView;
        // Waits until every pin of the board is in the adapter and the target position is laid
        // out, since findViewHolderForAdapterPosition returns null for a position with no bound
        // view.
        TestHost.waitFor(() -> grid.getAdapter().getItemCount() == server.pinCount(board)
                && grid.findViewHolderForAdapterPosition(position) != null, 10);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageView).performClick();
        // The pager belongs to a fragment added after the tap, so the test waits for it to exist
        // and become visible.
        TestHost.waitFor(() -> pager(a) != null && pager(a).getVisibility() == View.VISIBLE, 10);
        return a;
    }

    static ViewPager pager(MainActivity a) {
        SlideshowFragment f = (SlideshowFragment) a.getSupportFragmentManager().findFragmentByTag("SlideshowFragment");
        // null once the slideshow fragment has been removed, which the Back test checks.
        return f == null ? null : f.mViewPager;
    }

    static MediaItem item(MainActivity a, int position) {
        // With a factory, get returns the activity's existing model if there is one, so the items
        // read here are the ones the pager shows.
        return ViewModelProviders.of(a, new MainViewModelFactory()).get(MainViewModel.class).getItems()[position];
    }

    /**
     * The pager keeps neighbouring pages attached as children, so this clicks the first child
     * whose view with this id is visible, then runs the click's posted work. It fails the test if
     * no such view is visible.
     */
    private View click(int id) {
        ViewPager pager = pager(activity);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View v = pager.getChildAt(i).findViewById(id);
            if (v.getVisibility() == View.VISIBLE) {
                v.performClick();
                ShadowLooper.idleMainLooper();
                return v;
            }
        }
        throw new AssertionError("no visible view " + id);
    }


    @Test
    public void gridTapOpensPagerThatStepsWithoutWrapAndBackReturns() throws Exception {
        // Opening at position 1 of the 30-pin board leaves room to step left to 0 and check that
        // paging stops there.
        activity = openAt(server, PinterestServer.CATS_BOARD, 1);
        ViewPager pager = pager(activity);
        assertEquals(30, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        View toolbar = activity.findViewById(R.id.toolbar);
        click(R.id.imageView);
        assertEquals(View.GONE, toolbar.getVisibility());
        // Two left taps from page 1 end on 0, not on 29, so paging does not wrap around.
        click(R.id.left_transparent_view);
        click(R.id.left_transparent_view);
        assertEquals(0, pager.getCurrentItem());
        click(R.id.right_transparent_view);
        assertEquals(1, pager.getCurrentItem());
        // The first Back only brings the toolbar back and keeps the pager open; the second removes
        // the fragment and leaves the back stack empty.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertTrue(pager(activity) != null);
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNull(pager(activity));
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void menuSlideshowAdvancesEverySecondAndStopsAtLast() throws Exception {
        activity = openAt(server, PinterestServer.VIDEOS_BOARD, 0);
        // Returning to the grid lets the slideshow start from the activity's menu instead of the
        // pager.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        shadowOf(activity).clickMenuItem(R.id.action_slideshow);
        TestHost.waitFor(() -> pager(activity) != null && pager(activity).getVisibility() == View.VISIBLE, 10);
        ViewPager pager = pager(activity);
        // With slideShowDuration 1, each simulated second moves one page: 0, 1, 2, and then it
        // stays on 2, the last of the board's three items.
        for (int expected : new int[]{0, 1, 2, 2}) {
            assertEquals(expected, pager.getCurrentItem());
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        // When the show stops at the last page, the toolbar is visible again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
        click(R.id.left_transparent_view);
        click(R.id.left_transparent_view);
        // After stepping back to 0, the fragment's own slideshow item must run the same timed
        // sequence.
        shadowOf(activity).clickMenuItem(R.id.action_fragment_slideshow);
        for (int expected : new int[]{0, 1, 2}) {
            assertEquals(expected, pager.getCurrentItem());
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        click(R.id.left_transparent_view);
        click(R.id.left_transparent_view);
        // Clicking the item twice must still advance only one page per second, so a second click
        // does not speed the show up.
        shadowOf(activity).clickMenuItem(R.id.action_fragment_slideshow);
        shadowOf(activity).clickMenuItem(R.id.action_fragment_slideshow);
        for (int expected : new int[]{0, 1, 2}) {
            assertEquals(expected, pager.getCurrentItem());
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    @Test
    public void pagesStillBindAfterTheAppReturnsFromBackground() throws Exception {
        activity = openAt(server, PinterestServer.CATS_BOARD, 0);
        // Sends the activity to the background and back while the pager is open, then checks that
        // the pages still respond.
        controller.pause().stop().start().resume();
        click(R.id.right_transparent_view);
        ViewPager pager = pager(activity);
        // After one right tap from page 0, the test expects four attached page views. The fourth
        // must still hide the toolbar when tapped.
        assertEquals(4, pager.getChildCount());
        pager.getChildAt(3).findViewById(R.id.imageView).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
    }

    @Test
    public void copyLinkWithNoPositionCopiesNothing() throws Exception {
        activity = openAt(server, PinterestServer.VIDEOS_BOARD, 0);
        activity.onBackPressed();
        // A fragment added with an empty arguments Bundle has no page position, so copying the
        // link must leave the clipboard empty.
        SlideshowFragment f = new SlideshowFragment();
        f.setArguments(new Bundle());
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fragment, f, "SlideshowFragment").commitNow();
        // Waiting for the board's three pages makes sure the copy action runs on a loaded pager.
        TestHost.waitFor(() -> f.mViewPager.getAdapter().getCount() == 3, 10);
        shadowOf(activity).clickMenuItem(R.id.action_fragment_copy_url);
        assertFalse(((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
    }

    @Test
    public void slideshowMenuDownloadsSharesCopiesAndPlaysVideo() throws Exception {
        // Storage is granted up front so the download action does not stop at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = openAt(server, PinterestServer.VIDEOS_BOARD, 0);
        MediaItem video = item(activity, 0);
        // Page 0 is a video, so its play icon is visible and opens the video URL as video/mp4.
        click(R.id.play_icon);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        assertEquals(video.videoUrl, play.getData().toString());

        // Copy puts the page's image URL on the clipboard, not its video URL.
        shadowOf(activity).clickMenuItem(R.id.action_fragment_copy_url);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(video.imageUrl, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.action_fragment_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared file goes out as a content URI under the app's provider authority.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.lorrovio.pinterestdownloader.provider", stream.getAuthority());

        // The expected file is the item's cache-file name inside the download folder for the
        // board's resource path.
        File folder = new File(AppSettings.getInstance().getDownloadPath(
                ViewModelProviders.of(activity, new MainViewModelFactory()).get(MainViewModel.class).getResourcePath()));
        File saved = video.toCacheFile(folder.getPath());
        shadowOf(activity).clickMenuItem(R.id.action_fragment_download);
        TestHost.waitFor(() -> saved.length() > 0 && TestHost.shows(activity.getWindow().getDecorView(), activity.getString(R.string.download_successfully)), 10);

        // On page 1, a file already present at the target path must keep its contents after
        // download, so an existing file is never overwritten.
        click(R.id.right_transparent_view);
        File there = item(activity, 1).toCacheFile(folder.getPath());
        FileUtils.writeStringToFile(there, "kept", StandardCharsets.UTF_8);
        shadowOf(activity).clickMenuItem(R.id.action_fragment_download);
        ShadowLooper.idleMainLooper();
        assertEquals("kept", FileUtils.readFileToString(there, StandardCharsets.UTF_8));
    }
}
