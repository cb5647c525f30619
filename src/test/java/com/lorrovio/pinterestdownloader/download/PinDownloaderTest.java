/*
 * Drives PinDownloader against the local PinterestServer over real HTTP. It covers board crawls
 * across feed pages, single pins, video and redirect pins, the free and paid pin limits, retries
 * on a dead link, sign-in, and links on a host other than serverUrl. Results are read back from
 * resultSubject, which must have completed and whose values are the emitted MediaItems. Because
 * AppSettings is a singleton, setUp saves the limits, retry count, page size and cookie fields and
 * tearDown restores them, and both reset isConfigReady to false.
 */
package com.lorrovio.pinterestdownloader.download;

import android.os.Environment;

import com.lorrovio.pinterestdownloader.TestHost;
import com.lorrovio.pinterestdownloader.model.MediaItem;
import com.lorrovio.pinterestdownloader.settings.AppSettings;
import com.lorrovio.pinterestdownloader.stub.PinterestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PinDownloaderTest {
    private final AppSettings s = AppSettings.getInstance();
    private PinterestServer server;
    /**
     * Copies of AppSettings values taken in setUp and put back in tearDown, so one test's limits
     * do not carry into the next.
     */
    private long free, paid, retries, pageSize, cookieTime;
    private String cookie, csrf;

    @Before
    public void setUp() throws Exception {
        server = TestHost.startServer();
        free = s.freePinLimit; paid = s.paidPinLimit; retries = s.maxRetries; pageSize = s.pageSize;
        cookie = s.cookieString; csrf = s.csrfToken; cookieTime = s.cookieCreationTime;
        // A free limit of 1000 is well above the 30 pins of the largest board here, so crawls end
        // at the board's end rather than at a limit.
        s.freePinLimit = 1000; s.pageSize = 25; s.maxRetries = 3;
        // False makes PinDownloader apply freePinLimit; crawlStopsAtTheFreeOrPaidPinLimit sets it
        // true to switch to the paid limit.
        AppSettings.isConfigReady = false;
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        s.freePinLimit = free; s.paidPinLimit = paid; s.maxRetries = retries; s.pageSize = pageSize;
        s.cookieString = cookie; s.csrfToken = csrf; s.cookieCreationTime = cookieTime;
        AppSettings.isConfigReady = false;
    }

    private MediaItem[] crawl(PinDownloader d, String path) {
        // The call finishes the crawl before returning, so the subject must already be complete
        // when its values are read.
        assertTrue(d.downloadFromUrl(server.baseUrl() + path));
        assertTrue(d.resultSubject.hasComplete());
        return d.resultSubject.getValues(new MediaItem[0]);
    }

    private long feedPages() {
        // Counts requests to the BoardFeedResource endpoint, one per page of a board feed.
        return server.requests().stream().filter(p -> p.contains("BoardFeedResource")).count();
    }

    private static File boardFolder(String board) {
        // Expected default target is DCIM/Pinterest/<board path>; demo/cats becomes
        // .../DCIM/Pinterest/demo/cats.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Pinterest/" + board).getAbsoluteFile();
    }

    @Test
    public void boardFromPagePinsIsCrawledOverAllPages() {
        PinDownloader d = new PinDownloader();
        MediaItem[] items = crawl(d, PinterestServer.CATS_BOARD);
        // 30 pins at a page size of 25 take two feed pages, 25 then 5; the distinct count shows no
        // pin is emitted twice across the page break.
        assertEquals(30, items.length);
        assertEquals(30, Arrays.stream(items).map(m -> m.imageUrl).distinct().count());
        assertEquals(2, feedPages());
        assertEquals(boardFolder("demo/cats"), new File(d.getFilePath()));
    }

    @Test
    public void boardFromBoardPageResource() {
        PinDownloader d = new PinDownloader();
        // The board page resource yields this board's 4 pins.
        assertEquals(4, crawl(d, PinterestServer.SKETCHES_BOARD).length);
        assertEquals(boardFolder("demo/sketches"), new File(d.getFilePath()));
    }

    @Test
    public void pinLinkEmitsThePinThenCrawlsItsBoard() {
        PinDownloader d = new PinDownloader();
        MediaItem[] items = crawl(d, PinterestServer.IMAGE_PIN);
        // The pin's own item comes first, ahead of its board's pins.
        assertTrue(items[0].imageUrl.endsWith("/media/1001.jpg"));
        // 1 + 30: the pin itself, then the 30 pins of demo/cats.
        assertEquals(1 + 30, items.length);
        assertEquals("demo/cats", d.getResourcePath());
    }

    @Test
    public void videoPinTakesTheFirstNonM3u8Video() throws Exception {
        MediaItem item = new PinDownloader().loadPin(server.baseUrl() + PinterestServer.VIDEO_PIN);
        // The message argument shows the chosen URL if the assert fails; the mp4 must be chosen
        // over any m3u8 entry.
        assertTrue(item.videoUrl, item.videoUrl.endsWith("/media/2001.mp4"));
    }

    @Test
    public void redirectedPinResolvesToItsTargetAndBoard() {
        PinDownloader d = new PinDownloader();
        MediaItem[] items = crawl(d, PinterestServer.REDIRECT_PIN);
        assertTrue(items[0].imageUrl.endsWith("/media/2003.png"));
        // The redirect target's board, demo/videos, adds 3 pins after the pin itself.
        assertEquals(1 + 3, items.length);
        assertEquals("demo/videos", d.getResourcePath());
    }

    @Test
    public void crawlStopsAtTheFreeOrPaidPinLimit() {
        s.freePinLimit = 5;
        s.paidPinLimit = 7;
        // The free limit of 5 cuts the 30-pin board short at 5.
        assertEquals(5, crawl(new PinDownloader(), PinterestServer.CATS_BOARD).length);
        AppSettings.isConfigReady = true;
        // With isConfigReady true, the paid limit of 7 applies instead; both limits fit in the
        // first page of 25, so the two crawls make two feed requests in total.
        assertEquals(7, crawl(new PinDownloader(), PinterestServer.CATS_BOARD).length);
        assertEquals(2, feedPages());
    }

    @Test
    public void deadLinkFailsAfterTheRetries() throws Exception {
        s.maxRetries = 2;
        PinDownloader d = new PinDownloader();
        // The server has nothing at this path: downloadFromUrl returns false but still completes
        // the subject.
        assertFalse(d.downloadFromUrl(server.baseUrl() + "/demo/gone/"));
        assertTrue(d.resultSubject.hasComplete());
        // one redirect probe, then maxRetries fetches
        assertEquals(3, server.requests().stream().filter("/demo/gone/"::equals).count());
        // loadPin on a board URL, which is not a single pin, returns null.
        assertNull(d.loadPin(server.baseUrl() + PinterestServer.CATS_BOARD));
    }

    @Test
    public void refusedSignInSavesNoCookie() {
        // Zeroed so the next asserts can show that a refused login writes no cookie time.
        s.cookieCreationTime = 0;
        PinDownloader d = new PinDownloader();
        d.refreshClientContext();
        assertEquals("failed", d.postLogin(PinterestServer.EMAIL, "wrong"));
        assertEquals(0, s.cookieCreationTime);
        assertEquals("ok", d.postLogin(PinterestServer.EMAIL, PinterestServer.PASSWORD));
        // isSession checks the saved cookie against the sessions the server has handed out.
        assertTrue(server.isSession(s.cookieString));
        // Credentials containing +, a quote and & must still be accepted.
        assertEquals("ok", d.postLogin("pin+fan@example.com", "o\"k&1"));
    }

    @Test
    public void linkOnAnotherHostIsFetchedFromTheService() throws Exception {
        // A second server on another port plays the foreign host, while serverUrl still points at
        // the first.
        PinterestServer foreign = PinterestServer.start();
        try {
            PinDownloader d = new PinDownloader();
            assertTrue(d.downloadFromUrl(foreign.baseUrl() + PinterestServer.IMAGE_PIN));
            // The same 31 items as the direct pin link, so the pin and its board were both
            // fetched.
            assertEquals(31, d.resultSubject.getValues().length);
            // The video URL comes back on serverUrl's host, not the foreign one.
            assertTrue(new PinDownloader().loadPin(foreign.baseUrl() + PinterestServer.VIDEO_PIN).videoUrl.startsWith(server.baseUrl()));
            // only the two redirect probes reach the other host
            assertEquals(2, foreign.requests().size());
        } finally {
            foreign.stop();
        }
    }
}
