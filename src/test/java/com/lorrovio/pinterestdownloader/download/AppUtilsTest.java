/*
 * Exercises AppUtils' intent parsing, Wi-Fi detection and pruning of old files on Robolectric's
 * framework. getSharedText follows a precedence: a processed-text selection beats the intent's
 * data URI, which beats EXTRA_TEXT, and a null intent gives an empty string. Wi-Fi counts only
 * when the active network is of Wi-Fi type. Pruning compares each file's last-modified time
 * against a number of days and descends into subfolders only when its flag is true.
 */
package com.lorrovio.pinterestdownloader.download;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void sharedTextPrefersSelectionThenDataThenExtraText() {
        // All three sources are set at once and then removed one at a time, exposing each level of
        // the precedence.
        Intent i = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "text")
                .setData(Uri.parse("https://www.pinterest.com/pin/1/")).putExtra(Intent.EXTRA_PROCESS_TEXT, "selected");
        assertEquals("selected", AppUtils.getSharedText(i));
        i.removeExtra(Intent.EXTRA_PROCESS_TEXT);
        assertEquals("https://www.pinterest.com/pin/1/", AppUtils.getSharedText(i));
        i.setData(null);
        assertEquals("text", AppUtils.getSharedText(i));
        assertEquals("", AppUtils.getSharedText(null));
    }

    @Test
    public void urlIsExtractedFromTextWithWordsBeforeIt() {
        // The newline and the words before the link must not end up in the result.
        Intent i = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "Look at this pin\non Pinterest https://pin.it/abc");
        assertEquals("https://pin.it/abc", AppUtils.extractUrl(i));
        // Text without a link gives an empty string, not null.
        assertEquals("", AppUtils.extractUrl(new Intent().putExtra(Intent.EXTRA_TEXT, "no link here")));
    }

    @Test
    public void onlyAnActiveWifiNetworkCountsAsWifi() {
        ShadowConnectivityManager cm = Shadows.shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE));
        cm.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        assertTrue(AppUtils.isWifiConnected(ctx));
        cm.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        assertFalse(AppUtils.isWifiConnected(ctx));
        // No active network at all also reads as not Wi-Fi.
        cm.setActiveNetworkInfo(null);
        assertFalse(AppUtils.isWifiConnected(ctx));
    }

    private static NetworkInfo network(int type) {
        // A connected, available network of the given type with subtype 0.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void pruningRemovesOnlyFilesOlderThanTheDaysAndSubfoldersWhenAsked() throws IOException {
        File dir = new File(ctx.getCacheDir(), "prune");
        // Ages of 0, 1 and 3 days against a limit of 2: only the two 3-day-old files qualify, and
        // one of them sits in a subfolder.
        File fresh = file(dir, "new.txt", 0), dayOld = file(dir, "day.txt", 1), old = file(dir, "old.txt", 3), subOld = file(dir, "sub/old.txt", 3);
        // With the flag false, the subfolder is left alone, so sub/old.txt survives even though it
        // is old.
        AppUtils.deleteOldFiles(dir, 2, false);
        assertTrue(fresh.exists() && dayOld.exists() && subOld.exists());
        assertFalse(old.exists());
        // A second pass with the flag true reaches sub/old.txt, while the fresh and one-day-old
        // files still remain.
        AppUtils.deleteOldFiles(dir, 2, true);
        assertFalse(subOld.exists());
        assertTrue(fresh.exists() && dayOld.exists());
    }

    private static File file(File dir, String name, int daysOld) throws IOException {
        File f = new File(dir, name);
        // touch creates missing parent folders, so sub/ needs no separate mkdirs.
        FileUtils.touch(f);
        // Backdating by whole days plus one minute keeps each age clear of a day boundary; 3 days
        // gives now - 259,200,000 - 60,000 ms. setLastModified returns false if the change is
        // refused, which fails the test at once.
        assertTrue(f.setLastModified(System.currentTimeMillis() - daysOld * 86_400_000L - 60_000L));
        return f;
    }
}
