/*
 * Copies a changed preference value into the shared AppSettings. For the slideshow duration and
 * the download folder, it also updates the preference summary. It always returns true, so the
 * preference framework then persists the new value.
 */
package com.lorrovio.pinterestdownloader.settings;

import androidx.preference.Preference;

import com.lorrovio.pinterestdownloader.R;

final class SettingsChangeListener implements Preference.OnPreferenceChangeListener {

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        if (preference.getKey().equals(preference.getContext().getString(R.string.PrefKey_download_only_over_wifi))) {
            // The cast expects a Boolean. Any other value type would throw ClassCastException
            // here.
            AppSettings.getInstance().downloadOnlyOverWifi = (Boolean)value;
        } else if (preference.getKey().equals(preference.getContext().getString(R.string.PrefKey_ThumbnailView))) {
            AppSettings.getInstance().showThumbnails = (Boolean)value;
        } else if (preference.getKey().equals(preference.getContext().getString(R.string.PrefKey_SlideShowDuration))) {
            String valueInStr = value.toString();
            // Formats the number into the number_of_second string. For example, 5 is shown through
            // that template as the summary.
            preference.setSummary(preference.getContext().getResources().getString(R.string.number_of_second, valueInStr));

            // Requires an Integer. A String value from a text-based preference would fail this
            // cast.
            AppSettings.getInstance().slideShowDuration = (Integer)value;
        } else if (preference.getKey().equals(preference.getContext().getString(R.string.PrefKey_download_folder))) {
            // The folder only changes the summary. AppSettings keeps no field for it.
            preference.setSummary(value.toString());
        }

        return true;
    }
}
