/*
 * Clears MainActivity's backPressedOnce flag when run; whoever schedules this runnable decides
 * when.
 */
package com.lorrovio.pinterestdownloader.ui;

class ResetFlagRunnable implements Runnable {
    final MainActivity activity;

    ResetFlagRunnable(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.backPressedOnce = false;
    }
}
