/*
 * Screen for editing stored preferences. A PreferenceFragmentCompat is placed into the activity's
 * content view, built from pref_main. The fragment attaches one shared SettingsChangeListener to
 * the Wi-Fi, slideshow, thumbnail and download-folder preferences and runs it once with each
 * stored value. This fills in summaries and pushes values into AppSettings before the user edits
 * anything. Choosing a download folder opens the system folder picker. The result is turned into a
 * file path by FilePathResolver, stored under the folder key and shown as the summary.
 */
package com.lorrovio.pinterestdownloader.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.lorrovio.pinterestdownloader.R;
import com.lorrovio.pinterestdownloader.download.FilePathResolver;

import java.io.File;

public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        // Shows the Up arrow, which is handled in onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Uses the activity's root content container, so no layout file is needed.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SettingsFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up acts like Back, returning to the previous screen, and the event is still passed
            // on to super.
            onBackPressed();

        }
        return super.onOptionsItemSelected(item);
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.pref_main);
            bindPreference(findPreference(getString(R.string.PrefKey_download_only_over_wifi)));
            bindPreference(findPreference(getString(R.string.PrefKey_SlideShowDuration)));
            bindPreference(findPreference(getString(R.string.PrefKey_ThumbnailView)));
            bindPreference(findPreference(getString(R.string.PrefKey_download_folder)));
            findPreference(getString(R.string.PrefKey_download_folder)).setOnPreferenceClickListener(p -> {
                // Request code 2 is what onActivityResult matches to recognise this picker's
                // result.
                startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 2);
                return true;
            });

        }
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
            // Result of the download folder picker
            if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
                // The picker returns a tree URI. FilePathResolver converts it to a path string for
                // storage and display.
                Uri uri = resultData.getData();
                FilePathResolver resolver = new FilePathResolver();
                String path = resolver.resolve(getActivity(), uri);
                Preference folderPreference = findPreference(getString(R.string.PrefKey_download_folder));
                // Writing through SharedPreferences does not go through the change listener, so
                // the summary is set by hand on the next line. apply() stores asynchronously.
                folderPreference.getSharedPreferences().edit().putString(folderPreference.getKey(), path).apply();
                folderPreference.setSummary(path);
            }
        }

    }
    /**
     * One static listener instance is shared by every bound preference. It holds no per-preference
     * state.
     */
    private static Preference.OnPreferenceChangeListener preferenceChangeListener = new SettingsChangeListener();

    /**
     * Attaches the shared listener and then calls it directly with the currently stored value, so
     * the summary and AppSettings match storage when the screen opens. Each key is read with its
     * own type and default. The two booleans default to true, the slideshow duration to the Min
     * integer resource, and the folder to DCIM/Pinterest. Any other key passes "".
     */
    private static void bindPreference(Preference preference) {
        preference.setOnPreferenceChangeListener(preferenceChangeListener);
        Object value = "";
        if (preference.getKey().equals(preference.getContext().getString(R.string.PrefKey_download_only_over_wifi))) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(preference.getContext());
            value = preferences.getBoolean(preference.getKey(), true);
        } else if (preference.getKey().equals(preference.getContext().getString(R.string.PrefKey_ThumbnailView))) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(preference.getContext());
            value = preferences.getBoolean(preference.getKey(), true);
        } else if (preference.getKey().equals(preference.getContext().getString(R.string.PrefKey_SlideShowDuration))) {
            int valueInt = preference.getContext().getResources().getInteger(R.integer.PrefKey_SlideShowDuration_Min);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(preference.getContext());
            value = preferences.getInt(preference.getKey(), valueInt);
        } else if (preference.getKey().equals(preference.getContext().getString(R.string.PrefKey_download_folder))) {
            String downloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(preference.getContext());
            value = preferences.getString(preference.getKey(), new File(downloadFolder, "Pinterest").getAbsolutePath());
        }
        preferenceChangeListener.onPreferenceChange(preference, value);
    }
}
