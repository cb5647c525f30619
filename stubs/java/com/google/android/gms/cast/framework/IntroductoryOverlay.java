// Stand-in for Google Cast's IntroductoryOverlay: an overlay over the cast button; dismiss() is the user's tap.
package com.google.android.gms.cast.framework;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MenuItem;

public class IntroductoryOverlay {
    private static final String SHOWN_KEY = "googlecast-introOverlayShown";

    private final Activity activity;
    private final MenuItem menuItem;
    private String titleText;
    private boolean singleTime;
    private OnOverlayDismissedListener listener;
    private boolean showing;

    IntroductoryOverlay(Activity activity, MenuItem menuItem) {
        this.activity = activity;
        this.menuItem = menuItem;
    }

    /** Shows the overlay; a single-time overlay shows only if none was shown before. */
    public void show() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (singleTime && prefs.getBoolean(SHOWN_KEY, false)) return;
        // Only sets a flag and draws nothing over the menu item, unlike Cast, which adds a view
        // highlighting the button.
        showing = true;
        if (singleTime) prefs.edit().putBoolean(SHOWN_KEY, true).apply();
    }

    public void remove() { showing = false; }

    /** The user dismisses the showing overlay: it goes and the listener is told. */
    public void dismiss() {
        if (!showing) return;
        showing = false;
        if (listener != null) listener.onOverlayDismissed();
    }

    public boolean isShowing() { return showing; }

    public MenuItem getMenuItem() { return menuItem; }

    public String getTitleText() { return titleText; }

    public interface OnOverlayDismissedListener {
        void onOverlayDismissed();
    }

    public static class Builder {
        private final IntroductoryOverlay overlay;

        public Builder(Activity activity, MenuItem menuItem) { overlay = new IntroductoryOverlay(activity, menuItem); }

        public Builder setTitleText(String titleText) { overlay.titleText = titleText; return this; }

        /**
         * The colour is ignored; Cast paints the overlay with it.
         */
        public Builder setOverlayColor(int colorResId) { return this; }

        public Builder setSingleTime() { overlay.singleTime = true; return this; }

        public Builder setOnOverlayDismissedListener(OnOverlayDismissedListener listener) { overlay.listener = listener; return this; }

        public IntroductoryOverlay build() { return overlay; }
    }
}
