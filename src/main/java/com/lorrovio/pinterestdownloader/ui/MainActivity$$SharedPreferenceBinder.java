/*
 * Connects two stored preference keys to MainActivity callbacks. bind first delivers the current
 * values, then registers a change listener built from this binder and the target. Both the
 * preferences and the listener are kept per target so that unbind can unregister them later.
 */
package com.lorrovio.pinterestdownloader.ui;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

import me.denley.preferencebinder.PreferenceBinder;

public class MainActivity$$SharedPreferenceBinder<T extends MainActivity> implements PreferenceBinder.Binder<T> {

    /**
     * Each bound target maps to the preferences it was bound to. Binding the same target again
     * overwrites its entry.
     */
    private HashMap<T, SharedPreferences> prefsMap = new HashMap<>();

    /**
     * The listener is held here so it stays reachable while registered, because SharedPreferences
     * keeps only weak references to its listeners.
     */
    private HashMap<T, SharedPreferences.OnSharedPreferenceChangeListener> listenerMap = new HashMap<>();

    /**
     * Only keys already stored are delivered, so an absent key leaves the activity's own defaults
     * untouched. The 0 and false defaults are never returned, because contains is checked first.
     */
    private void initializeTarget(final T target, final SharedPreferences preferences) {

        if (preferences.contains("PrefKey_NumberOfGridColumn")) {
            target.onPrefKey_NumberOfGridColumn(preferences.getInt("PrefKey_NumberOfGridColumn",0));
        }
        if (preferences.contains("PrefKey_ThumbnailView")) {
            target.onPrefKey_ThumbnailView(preferences.getBoolean("PrefKey_ThumbnailView",false));
        }
    }

    /**
     * Sends one changed key to its callback. Other keys are ignored, and a key that was just
     * removed fires nothing.
     */
    final void updateTarget(
            final T target,
            final SharedPreferences preferences,
                    String key) {
        if (key.equals("PrefKey_NumberOfGridColumn")) {
            if (preferences.contains("PrefKey_NumberOfGridColumn")) {
                target.onPrefKey_NumberOfGridColumn(preferences.getInt("PrefKey_NumberOfGridColumn",0));
            }
        } else if (key.equals("PrefKey_ThumbnailView")) {
            if (preferences.contains("PrefKey_ThumbnailView")) {
                target.onPrefKey_ThumbnailView(preferences.getBoolean("PrefKey_ThumbnailView",false));
            }
        }
    }

    @Override
    public void bind(Context context, final T target, SharedPreferences sourcePreferences) {
        initializeTarget(target, sourcePreferences);

        PreferenceChangeListener listener = new PreferenceChangeListener(this, target);
        prefsMap.put(target, sourcePreferences);
        listenerMap.put(target, listener);
        sourcePreferences.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unbind(T target) {
        // Both entries are removed, and unregistering happens only when both existed, so unbinding
        // a target that was never bound does nothing.
        final SharedPreferences preferences = prefsMap.remove(target);
        final SharedPreferences.OnSharedPreferenceChangeListener listener = listenerMap.remove(target);
        if (preferences != null && listener != null) {
            preferences.unregisterOnSharedPreferenceChangeListener(listener);
        }
    }
}
