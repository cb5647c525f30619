/*
 * Tests the main screen under Robolectric against a local PinterestServer. It covers the
 * paste-link dialog on start, link checks and the sign-in detour, and crawling a board page by
 * page into the grid. It also covers the mobile-data prompt, the free-pin limit, downloads gated
 * by the storage permission, grid columns, purchase and store menu items, the Back-button rules
 * and cache pruning on close. setUp fixes the AppSettings singleton to known values, including a
 * page size of 25 and no wait between free downloads. Activities are launched through start, which
 * keeps the controller so tests can recreate or destroy them.
 */
package com.lorrovio.pinterestdownloader.ui;

import android.Manifest;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrovio.pinterestdownloader.R;
import com.lorrovio.pinterestdownloader.TestHost;
import com.lorrovio.pinterestdownloader.model.MainViewModel;
import com.lorrovio.pinterestdownloader.settings.AppSettings;
import com.lorrovio.pinterestdownloader.stub.PinterestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PinterestServer server;
    /**
     * Set by start and used by the tests that recreate the activity or drive it through pause,
     * stop and destroy.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        ShadowLooper.idleMainLooper(); // the remote-config defaults land first
        server = TestHost.startServer();
        AppSettings s = AppSettings.getInstance();
        s.downloadOnlyOverWifi = false;
        // 200 is well above the cats board's 30 pins, so the limit only matters in the test that
        // lowers it.
        s.freePinLimit = 200;
        s.pageSize = 25;
        s.maxRetries = 3;
        s.freePinDownloadWaitTime = 0;
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** A shared text intent, resolved to MainActivity as Android does: only through its manifest filter. */
    static Intent share(String link) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link);
        // Querying the package manager reads the share filters the manifest declares, and
        // orElseThrow turns a missing filter into a test failure. SlideshowTest.openAt also builds
        // its launch intent here.
        ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).stream()
                .map(r -> r.activityInfo).filter(i -> i.name.equals(MainActivity.class.getName()))
                .findFirst().orElseThrow(() -> new AssertionError("no share filter on MainActivity"));
        return intent.setClassName(target.packageName, target.name);
    }

    private MainActivity start(String sharedLink) {
        // null gives a launcher start, which tests use to begin from the paste-link dialog; a link
        // goes through the share filter instead.
        Intent intent = sharedLink == null ? new Intent(Intent.ACTION_MAIN) : share(sharedLink);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Idling after the click runs whatever the button handler posted to the main looper before the
     * test checks its effects.
     */
    private static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Types into the paste dialog's link field and presses its go button. No idle follows, so any
     * effect checked right after must happen synchronously.
     */
    private static void go(AlertDialog d, String link) {
        ((EditText) d.findViewById(R.id.link)).setText(link);
        d.findViewById(R.id.btn_go).performClick();
    }

    private static String status(MainActivity a) {
        return ((TextView) a.findViewById(R.id.download_status)).getText().toString();
    }

    private static RecyclerView grid(MainActivity a) {
        return a.findViewById(R.id.recyclerView);
    }


    /**
     * ViewModelProviders.of returns the model the activity already holds in its store, and that
     * model survives recreate, so tests can read the crawl state across rotation.
     */
    private static MainViewModel model(MainActivity a) {
        return ViewModelProviders.of(a).get(MainViewModel.class);
    }

    /**
     * Drives a menu action through onOptionsItemSelected with a fake item, skipping the toolbar
     * menu, then lets posted work run.
     */
    private static void select(MainActivity a, int id) {
        a.onOptionsItemSelected(new RoboMenuItem(id));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startShowsEmptyGridAndPasteDialogPrefilledFromClipboard() throws Exception {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", "https://www.pinterest.com/demo/cats/\n"));
        // The clip set above ends with a newline, and the prefilled field checked at the end must
        // hold the link without it.
        MainActivity a = start(null);
        // Nothing is loaded yet, so the status reads DL=0 of 0 and the grid is empty.
        assertEquals("(DL=0 of 0)", status(a));
        assertEquals(0, grid(a).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.adview_mopub).getVisibility());
        AlertDialog d = dialog();
        assertTrue(d.isShowing());
        // The four step pictures in the dialog load asynchronously, so each one is waited on
        // rather than checked at once.
        for (int id : new int[]{R.id.imgStep1, R.id.imgStep2, R.id.imgStep3, R.id.imgStep4}) {
            ImageView step = d.findViewById(id);
            TestHost.waitFor(() -> step.getDrawable() != null, 5);
        }
        assertEquals("https://www.pinterest.com/demo/cats/", ((EditText) d.findViewById(R.id.link)).getText().toString());
    }

    @Test
    public void goChecksTheLinkLogsInFirstThenCrawlsEveryPageIntoTheGrid() throws Exception {
        MainActivity a = start(null);
        // Free text is refused with a toast before any network work starts.
        go(dialog(), "pinterest cats");
        assertEquals("Not a valid link", ShadowToast.getTextOfLatestToast());
        // A valid board link while signed out starts LoginActivity instead of crawling.
        go(dialog(), server.baseUrl() + PinterestServer.CATS_BOARD);
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // The login screen itself is not run: TestHost.signIn sets up the session, and RESULT_OK
        // is delivered as if LoginActivity had returned.
        TestHost.signIn();
        shadowOf(a).receiveResult(login, MainActivity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        go(dialog(), server.baseUrl() + PinterestServer.CATS_BOARD);
        // With pageSize 25, the 30 pins take two feed pages, 25 and then 5, which is why exactly
        // two BoardFeedResource requests are expected.
        TestHost.waitFor(() -> !model(a).isWorking() && grid(a).getAdapter().getItemCount() == 30, 10);
        assertEquals("(DL=0 of 30)", status(a));
        assertEquals(2, server.requests().stream().filter(p -> p.contains("BoardFeedResource")).count());
    }

    @Test
    public void sharedLinkOnMobileDataAsksOnceAlwaysNoAndAlwaysTurnsTheSettingOff() throws Exception {
        TestHost.signIn();
        // With the Wi-Fi-only setting on, the shared link must ask before using mobile data,
        // offering Once on the positive button and Always on the neutral one.
        AppSettings.getInstance().downloadOnlyOverWifi = true;
        MainActivity a = start(server.baseUrl() + PinterestServer.CATS_BOARD);
        AlertDialog d = dialog();
        assertEquals(a.getString(R.string.ask_to_use_mobile_network_to_download), message(d));
        assertEquals("Once", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Always", d.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // Always both lets this crawl proceed and saves the setting as off. The true default in
        // getBoolean makes the check fail if nothing was written.
        click(d, DialogInterface.BUTTON_NEUTRAL);
        TestHost.waitFor(() -> !model(a).isWorking() && grid(a).getAdapter().getItemCount() == 30, 10);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean(a.getString(R.string.PrefKey_download_only_over_wifi), true));
    }

    @Test
    public void freePinLimitStopsTheCrawlAndOffersThePurchase() throws Exception {
        // With only 5 allowed, the first feed page of 25 already reaches the limit. The grid keeps
        // 5 pins, no second feed request is made, and the purchase dialog appears.
        AppSettings.getInstance().freePinLimit = 5;
        TestHost.signIn();
        MainActivity a = start(server.baseUrl() + PinterestServer.CATS_BOARD);
        TestHost.waitFor(() -> dialog() != null, 10);
        assertEquals("The free version loads up to 5 pins.", message(dialog()));
        assertEquals(5, grid(a).getAdapter().getItemCount());
        assertEquals(1, server.requests().stream().filter(p -> p.contains("BoardFeedResource")).count());
    }

    @Test
    public void rotationWhileFetchingKeepsTheCrawlGoing() throws Exception {
        TestHost.signIn();
        MainActivity a = start(server.baseUrl() + PinterestServer.CATS_BOARD);
        TestHost.waitFor(() -> grid(a).getAdapter().getItemCount() > 0, 10);
        // recreate destroys this activity mid-crawl and builds a new one; b's model must still
        // finish and its grid must end with all 30 pins.
        controller.recreate();
        MainActivity b = controller.get();
        TestHost.waitFor(() -> !model(b).isWorking(), 10);
        assertEquals(30, grid(b).getAdapter().getItemCount());
    }

    @Test
    public void failedFetchShowsSnackbar() throws Exception {
        // A single attempt, so the failing board reports its error without retries.
        AppSettings.getInstance().maxRetries = 1;
        TestHost.signIn();
        // This board path is expected to fail on the server, leaving a snackbar and an empty grid.
        MainActivity a = start(server.baseUrl() + "/demo/dogs/");
        TestHost.waitFor(() -> TestHost.shows(a.getWindow().getDecorView(), "fail to get pin info"), 10);
        assertEquals(0, grid(a).getAdapter().getItemCount());
    }

    @Test
    public void downloadAsksForStorageThenSavesEveryPinIntoTheBoardFolder() throws Exception {
        TestHost.signIn();
        MainActivity a = start("Look: " + server.baseUrl() + PinterestServer.CATS_BOARD);
        TestHost.waitFor(() -> !model(a).isWorking() && grid(a).getAdapter().getItemCount() == 30, 10);
        assertEquals("(DL=0 of 30)", status(a));
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Denying storage first makes the download action request the permission. The test reads
        // the request code the activity used and answers with a denial.
        shadowOf(app).denyPermissions(storage);
        select(a, R.id.action_download);
        assertEquals(3, shadowOf(a).getLastRequestedPermission().requestCode);
        // The result is fed back by hand, since Robolectric does not call
        // onRequestPermissionsResult on its own.
        a.onRequestPermissionsResult(3, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(a.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());

        // Once granted, the same action skips the request and asks for confirmation instead.
        shadowOf(app).grantPermissions(storage);
        select(a, R.id.action_download);
        assertEquals(a.getString(R.string.ask_to_download), message(dialog()));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        // getDownloadPath maps the board path to the folder named in the completion message, and
        // all 30 pins must land in that folder.
        String folder = AppSettings.getInstance().getDownloadPath("/demo/cats/");
        // The longer wait leaves room for all 30 files to be written before the completion dialog
        // appears.
        TestHost.waitFor(() -> message(dialog()).equals(a.getString(R.string.download_completed, folder)), 20);
        assertEquals("(DL=30 of 30)", status(a));
        assertTrue(folder.endsWith("DCIM/Pinterest/demo/cats"));
        assertEquals(30, new File(folder).list().length);
    }

    @Test
    public void columnButtonsChangeTheGridAtOnceAndSaveDownToOne() throws Exception {
        MainActivity a = start(null);
        // One increase gives 4 columns. Four decreases from 4 would reach 0, so ending at 1 shows
        // the count stops at one, and that 1 is what gets saved.
        select(a, R.id.action_increase_column);
        assertEquals(4, ((GridLayoutManager) grid(a).getLayoutManager()).getSpanCount());
        for (int i = 0; i < 4; i++) {
            select(a, R.id.action_decrease_column);
        }
        assertEquals(1, ((GridLayoutManager) grid(a).getLayoutManager()).getSpanCount());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app)
                .getInt(a.getString(R.string.PrefKey_NumberOfGridColumn), 0));
    }

    @Test
    public void urlListUnpaidAsksToPurchaseAndReportsNoPayment() throws Exception {
        MainActivity a = start(null);
        // Without a purchase, the URL-list action asks the user to buy first. Accepting leads to
        // the payment not available message here.
        select(a, R.id.action_get_url_file);
        assertEquals(a.getString(R.string.ask_to_purchase), message(dialog()));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(TestHost.shows(a.getWindow().getDecorView(), "payment not available"));
    }

    @Test
    public void purchaseItemShowsWhileUnpaidAndReportsNoPayment() throws Exception {
        MainActivity a = start(null);
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        // Unpaid users see the purchase item; clicking it through the shadow goes through the real
        // toolbar menu path.
        assertTrue(toolbar.getMenu().findItem(R.id.action_purchase).isVisible());
        shadowOf(a).clickMenuItem(R.id.action_purchase);
        ShadowLooper.idleMainLooper();
        assertTrue(TestHost.shows(a.getWindow().getDecorView(), "payment not available"));
    }

    @Test
    public void rateShareAndFeedbackStartTheirIntents() throws Exception {
        MainActivity a = start(null);
        // The web store address is what the shared text must contain, while the rate action itself
        // first tries the market scheme.
        String store = "https://play.google.com/store/apps/details?id=" + a.getPackageName();
        select(a, R.id.action_playstore);
        Intent rate = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + a.getPackageName(), rate.getDataString());

        select(a, R.id.action_share_app);
        // Share and feedback are each wrapped in a chooser, so the real intent is read from
        // EXTRA_INTENT.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Pinterest Downloader" + System.lineSeparator() + store, share.getStringExtra(Intent.EXTRA_TEXT));

        select(a, R.id.action_question_by_mail);
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("Feedback (version 1.0)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void rateFallsBackToTheWebStoreWithoutAMarketApp() throws Exception {
        MainActivity a = start(null);
        // Only the web store URL gets a resolver. With checkActivities(true), Robolectric throws
        // for intents nothing can handle, so the market intent fails and the activity must fall
        // back to this one.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + a.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(app).checkActivities(true);
        select(a, R.id.action_playstore);
        assertEquals(web.getData(), shadowOf(a).getNextStartedActivity().getData());
    }

    @Test
    public void doubleBackWithinTwoSecondsExits() throws Exception {
        MainActivity a = start(null);
        // The first press only warns with a toast.
        a.onBackPressed();
        assertEquals(a.getString(R.string.double_back_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // Advancing the clock two seconds lets that first press expire. The next press therefore
        // counts as a new first press, and only the one after it, inside the window, exits.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void backWhileFetchingAsksAndYesCancels() throws Exception {
        TestHost.signIn();
        // A loopback socket that accepts but never answers holds the first fetch open, giving a
        // window in which the crawl is still running; port 0 picks any free port.
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            MainActivity a = start("http://127.0.0.1:" + slow.getLocalPort() + PinterestServer.CATS_BOARD);
            // accept gives up after five seconds if the app never connects, so the test fails
            // instead of hanging.
            slow.setSoTimeout(5000);
            try (Socket fetch = slow.accept()) { // the fetch waits for this answer
                a.onBackPressed();
                assertEquals(a.getString(R.string.download_interrupt), message(dialog()));
                // Yes on the interrupt dialog must finish the activity and mark the model as
                // stopping while the fetch is still blocked.
                click(dialog(), DialogInterface.BUTTON_POSITIVE);
                assertTrue(a.isFinishing());
                assertTrue(model(a).isStopping());
                // The request headers are read through to the blank line before replying, so the
                // app's client receives its answer after a complete request.
                BufferedReader in = new BufferedReader(new InputStreamReader(fetch.getInputStream(), StandardCharsets.ISO_8859_1));
                while (!in.readLine().isEmpty()) {
                }
                // The reply redirects to the real board. Because the crawl was already stopped,
                // the model must go idle without ever asking the server for a feed page.
                fetch.getOutputStream().write(("HTTP/1.1 302 Found\r\nLocation: " + server.baseUrl() + PinterestServer.CATS_BOARD
                        + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                TestHost.waitFor(() -> !model(a).isWorking(), 10);
                assertEquals(0, server.requests().stream().filter(p -> p.contains("BoardFeedResource")).count());
            }
        }
    }

    @Test
    public void closingPrunesCacheFilesOlderThanADay() throws Exception {
        MainActivity a = start(null);
        // Two cache files; only the first is backdated 2*24*3600*1000 ms, which is 48 hours and
        // past the one-day age the test name sets.
        File old = new File(a.getCacheDir(), "url1.txt"), recent = new File(a.getCacheDir(), "url2.txt");
        assertTrue(old.createNewFile() && recent.createNewFile());
        assertTrue(old.setLastModified(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L));
        // Running the close sequence of pause, stop and destroy is what triggers the pruning.
        controller.pause().stop().destroy();
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }
}
