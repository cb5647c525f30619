/*
 * Drives SettingsActivity through Robolectric. Its first fragment must be the SettingsFragment,
 * with four preferences whose changes reach AppSettings and whose summaries show the current
 * values. The folder preference opens ACTION_OPEN_DOCUMENT_TREE, and the picked tree becomes a
 * path that is shown as the summary and persists into a freshly built activity. Rows are tapped
 * through the fragment's RecyclerView, so only preferences currently laid out as rows can be
 * tapped.
 */
package com.lorrovio.pinterestdownloader.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrovio.pinterestdownloader.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private SettingsActivity activity;
    private SettingsActivity.SettingsFragment fragment;

    @Before
    public void setUp() {
        ShadowLooper.idleMainLooper();
        // Stored before the activity starts, so both the summary and AppSettings must pick up 7
        // from preferences rather than a default.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt(RuntimeEnvironment.getApplication().getString(R.string.PrefKey_SlideShowDuration), 7).commit();
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Idling after setup runs anything the fragment posted before the fragment is looked up.
        ShadowLooper.idleMainLooper();
        // Takes the first fragment as the settings fragment.
        fragment = (SettingsActivity.SettingsFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    private Preference pref(int key) {
        return fragment.findPreference(activity.getString(key));
    }

    /**
     * Finds the row whose title view matches the preference's title and clicks that row as a user
     * would.
     */
    private void tap(int key) {
        RecyclerView list = fragment.getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (pref(key).getTitle().toString().contentEquals(
                    ((android.widget.TextView) list.getChildAt(i).findViewById(android.R.id.title)).getText())) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        // Fails when no laid-out row matches, for example a row scrolled out of view.
        throw new AssertionError("no row for " + activity.getString(key));
    }

    @Test
    public void preferencesReachAppSettingsAndShowTheirSummaries() {
        AppSettings settings = AppSettings.getInstance();
        assertEquals(4, fragment.getPreferenceScreen().getPreferenceCount());
        // The summary reads "<n> seconds", with 7 taken from the stored preference.
        assertEquals("7 seconds", pref(R.string.PrefKey_SlideShowDuration).getSummary().toString());
        assertEquals(7, settings.slideShowDuration);
        String folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Pinterest").getAbsolutePath();
        // With no folder picked, the summary shows the default DCIM/Pinterest folder.
        assertEquals(folder, pref(R.string.PrefKey_download_folder).getSummary().toString());

        // Both switches start true, and one tap on each turns it off in AppSettings at once.
        assertTrue(settings.downloadOnlyOverWifi);
        tap(R.string.PrefKey_download_only_over_wifi);
        assertFalse(settings.downloadOnlyOverWifi);
        assertTrue(settings.showThumbnails);
        tap(R.string.PrefKey_ThumbnailView);
        assertFalse(settings.showThumbnails);
    }

    @Test
    public void pickedFolderIsShownAndUpFinishes() {
        tap(R.string.PrefKey_download_folder);
        // The shadow records the picker intent instead of starting it.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // The tree id is primary:DCIM/pins once percent-decoded, which FilePathResolver maps to
        // <external storage>/DCIM/pins.
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADCIM%2Fpins");
        // The result is handed straight to the fragment with request code 2, as if the picker had
        // returned.
        fragment.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(tree));
        String path = new File(Environment.getExternalStorageDirectory(), "DCIM/pins").getAbsolutePath();
        assertEquals(path, pref(R.string.PrefKey_download_folder).getSummary().toString());
        // A new activity reads the summary from storage, which shows the pick was persisted.
        SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        fragment = (SettingsActivity.SettingsFragment) reopened.getSupportFragmentManager().getFragments().get(0);
        assertEquals(path, pref(R.string.PrefKey_download_folder).getSummary().toString());

        // Home, the up button, finishes the original activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
