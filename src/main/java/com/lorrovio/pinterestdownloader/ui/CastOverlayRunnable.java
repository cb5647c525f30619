/*
 * Builds an introductory overlay anchored on MainActivity's cast menu item, stores it in the
 * activity's castOverlay field and shows it. OverlayDismissListener clears that field again when
 * the overlay is dismissed.
 */
package com.lorrovio.pinterestdownloader.ui;

import com.lorrovio.pinterestdownloader.R;
import com.google.android.gms.cast.framework.IntroductoryOverlay;

class CastOverlayRunnable implements Runnable {

    final MainActivity activity;
    CastOverlayRunnable(final MainActivity activity) {

        this.activity = activity;
    }
    @Override
    public void run() {
        // setSingleTime makes the Cast framework show this overlay only once, even if this
        // runnable runs again later.
        activity.castOverlay = new IntroductoryOverlay.Builder(
                activity, activity.castMenuItem)
                .setTitleText(activity.getString(R.string.introducing_cast))
                .setOverlayColor(R.color.green)
                .setSingleTime()
                .setOnOverlayDismissedListener(new OverlayDismissListener(this))
                .build();
        activity.castOverlay.show();
    }
}
