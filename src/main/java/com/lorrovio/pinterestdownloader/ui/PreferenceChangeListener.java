/*
 * Forwards every shared-preference change to the binder's updateTarget, passing the MainActivity,
 * the preferences and the changed key, so the binder handles each change for that activity.
 */
package com.lorrovio.pinterestdownloader.ui;

import android.content.SharedPreferences;

class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final MainActivity$$SharedPreferenceBinder binder;

    final MainActivity activity;

    PreferenceChangeListener(final MainActivity$$SharedPreferenceBinder binder, final MainActivity activity) {
        this.binder = binder;
        this.activity = activity;
    }
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        binder.updateTarget(activity, sharedPreferences, key);
    }
}
