/*
 * Clears MainActivity's castOverlay field when the cast overlay is dismissed, reaching the
 * activity through the CastOverlayRunnable that created this listener.
 */
package com.lorrovio.pinterestdownloader.ui;

import com.google.android.gms.cast.framework.IntroductoryOverlay;

class OverlayDismissListener implements IntroductoryOverlay.OnOverlayDismissedListener {
    final CastOverlayRunnable owner;
    OverlayDismissListener(final CastOverlayRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onOverlayDismissed() {
        owner.activity.castOverlay = null;
    }
}
