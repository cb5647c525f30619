/*
 * Shows an interstitial as soon as it finishes loading, so the ad appears whenever its load
 * completes rather than at a chosen moment.
 */
package com.lorrovio.pinterestdownloader.ui;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

class MainAdListener extends AdListener {

    final MainActivity activity;
    final InterstitialAd ad;
    MainAdListener(final MainActivity activity, final InterstitialAd ad) {
        this.activity = activity;
        this.ad = ad;
    }

    @Override
    public void onAdLoaded() {
        // Code to be executed when an ad finishes loading.
        ad.show();
    }

}
