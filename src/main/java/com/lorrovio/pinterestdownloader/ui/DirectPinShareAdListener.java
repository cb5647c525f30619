/*
 * Ties the activity's interstitial to its lifetime: the ad is shown as soon as it loads, and
 * closing it finishes DirectPinShareActivity.
 */
package com.lorrovio.pinterestdownloader.ui;

import com.google.android.gms.ads.AdListener;

class DirectPinShareAdListener extends AdListener {
    final DirectPinShareActivity activity;
    DirectPinShareAdListener(final DirectPinShareActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onAdLoaded() {
        activity.interstitialAd.show();
    }

    @Override
    public void onAdClosed() {
        activity.finish();
    }
}
