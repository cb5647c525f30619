/*
 * Keeps the purchase state that the app's screens share, on top of the settings BaseActivity of
 * the same name, and gives subclasses a dialog field. initBilling creates a BillingProcessor with
 * this activity as its handler. Every billing callback then funnels into onPurchaseStatusChanged,
 * which subclasses override to react. isPurchased reads the "premium" product from the processor,
 * so it is false until initBilling has made one. Activity results go to the processor first, and
 * the processor is released both when billing is set up again and in onDestroy.
 */
package com.lorrovio.pinterestdownloader;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

/**
 * Base of the app's screens: keeps the last dialog shown and the purchase state from billing.
 * No licence key is made; where billing is unavailable the state is unpaid.
 */
public abstract class BaseActivity extends com.lorrovio.pinterestdownloader.settings.BaseActivity implements BillingProcessor.IBillingHandler {
    protected AlertDialog dialog;
    protected BillingProcessor billingProcessor;

    /**
     * False while billingProcessor is null, which is the case before initBilling runs and whenever
     * the billing service was found missing.
     */
    public boolean isPurchased() {
        return billingProcessor != null && billingProcessor.isPurchased("premium");
    }

    /**
     * The state is reported through onPurchaseStatusChanged once billing answers, or at once
     * (unpaid) when no billing service is there.
     */
    protected void initBilling() {
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            onPurchaseStatusChanged(false, null);
            return;
        }
        // A repeated initBilling releases the processor it is about to replace before dropping the
        // reference to it.
        if (billingProcessor != null) {
            billingProcessor.release();
        }
        billingProcessor = new BillingProcessor(this, null, this);
    }

    /**
     * Empty hook that every billing path ends in; subclasses override it to update their screen.
     */
    protected void onPurchaseStatusChanged(boolean purchased, TransactionDetails details) {
    }

    @Override
    public void onBillingInitialized() {
        onPurchaseStatusChanged(isPurchased(), billingProcessor.getPurchaseTransactionDetails("premium"));
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        onPurchaseStatusChanged(isPurchased(), details);
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Any billing error is reported as not purchased, with no transaction details.
        onPurchaseStatusChanged(false, null);
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent sees the result only when there is no processor or the processor did not
        // claim the result as its own.
        if (billingProcessor == null || !billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        if (billingProcessor != null) {
            billingProcessor.release();
        }
        super.onDestroy();
    }
}
