/*
 * Handles a shared link by resolving it to a pin on a worker thread, then opening a share chooser
 * for the pin's preferred URL or showing an error dialog. When the chooser returns,
 * onActivityResult finishes at once for a purchaser. Otherwise it loads an interstitial ad, and
 * DirectPinShareAdListener shows the ad when it loads and finishes the activity when it closes.
 * The purchased flag carries the billing callback started in onStart over to that choice.
 */
package com.lorrovio.pinterestdownloader.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.anjlab.android.iab.v3.TransactionDetails;
import com.lorrovio.pinterestdownloader.BaseActivity;
import com.lorrovio.pinterestdownloader.R;
import com.lorrovio.pinterestdownloader.download.AppUtils;
import com.lorrovio.pinterestdownloader.download.PinDownloader;
import com.lorrovio.pinterestdownloader.model.MediaItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.snackbar.Snackbar;

public class DirectPinShareActivity extends BaseActivity {


    /**
     * Null until initAds runs; DirectPinShareAdListener reads it to show the ad once it has
     * loaded.
     */
    InterstitialAd interstitialAd;
    /**
     * Written only by onPurchaseStatusChanged. Until a result arrives it stays false, so the ad path is
     * the default.
     */
    private boolean purchased = false;

    /**
     * Open the share chooser for the pin if it is valid, or show an error dialog otherwise
     * @param media The pin to share
     */
    private void showPinOrError(MediaItem media) {
        try {
            if (media != null) {
                // Request code 0 is not checked, so any return from the chooser leads to
                // onActivityResult.
                startActivityForResult(AppUtils.buildShareChooser(getApplicationContext(), media.getPreferredUrl()),0);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.error_accept_only_pin);
                // Not cancelable, so the OK button is the only way out, and it finishes the
                // activity.
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                    finish();
                });
                dialog = builder.show();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Each call creates a new interstitial and starts a load; the ad appears only when
     * DirectPinShareAdListener receives onAdLoaded.
     */
    private void initAds() {

        MobileAds.initialize(this, getString(R.string.admob_app_id));
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_ad_unit));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new DirectPinShareAdListener(this));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A purchaser leaves right after sharing; anyone else stays until the ad closes.
        if (purchased) {
            finish();
        } else {

            initAds();

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window.setStatusBarColor exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(android.R.color.transparent));
        }

        try {
            Snackbar snackbar = Snackbar
                    .make(findViewById(android.R.id.content), R.string.getting_pin_resource, Snackbar.LENGTH_LONG);
            snackbar.setAction("Action", null);
            snackbar.show();
        } catch(Exception e) {
        }

        // The network work runs off the main thread, and both outcomes go back through
        // runOnUiThread because showPinOrError builds dialogs and starts activities.
        new Thread(() -> {
            try {

                String url = AppUtils.extractUrl(getIntent());
                PinDownloader downloader = new PinDownloader();
                MediaItem media = downloader.loadPin(url);
                runOnUiThread(() -> showPinOrError(media));
            } catch (Exception e) {
                // Any failure while extracting the URL or loading the pin is treated as a missing
                // pin, so the user sees the error dialog.
                runOnUiThread(()-> showPinOrError(null));
            }
        }).start();

    }




    @Override
    protected void onStart() {
        super.onStart();

        // Purchase status reaches this class through onPurchaseStatusChanged, and onActivityResult reads
        // it.
        this.initBilling();
    }

    @Override
    protected void onPurchaseStatusChanged(boolean purchased, TransactionDetails details) {
        this.purchased = purchased;
    }
}
