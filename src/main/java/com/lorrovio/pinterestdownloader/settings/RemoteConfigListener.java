/*
 * Applies the result of a Remote Config fetch to the shared AppSettings. On success it activates
 * the fetched values and copies seven numeric keys into the settings' limit and thread fields. On
 * failure it changes nothing, so the previous or built-in values remain.
 */
package com.lorrovio.pinterestdownloader.settings;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class RemoteConfigListener implements OnCompleteListener<Void> {
    final AppSettings appSettings;

    RemoteConfigListener(AppSettings appSettings) {
        this.appSettings = appSettings;
    }

    @Override
    public void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            // Activation must happen before the reads. Otherwise getLong would still return the
            // previously active values.
            appSettings.remoteConfig.activateFetched();
            appSettings.freePinLimit = appSettings.remoteConfig.getLong("Pinterest_FreePinLimit");
            appSettings.paidPinLimit = appSettings.remoteConfig.getLong("Pinterest_PaidPinLimit");
            appSettings.pageSize = appSettings.remoteConfig.getLong("Pinterest_PageSize");
            appSettings.freePinDownloadWaitTime = appSettings.remoteConfig.getLong("Pinterest_FreePinDownloadWaitTime");
            // The long is narrowed to int. A value outside the int range would wrap.
            appSettings.freeDownloadThreads = (int)appSettings.remoteConfig.getLong("Pinterest_FreeNumberOfDownloadThreadForImage");
            appSettings.paidDownloadThreads = (int)appSettings.remoteConfig.getLong("Pinterest_PaidNumberOfDownloadThreadForImage");
            appSettings.slideShowAdEvery = (int)appSettings.remoteConfig.getLong("Pinterest_SlideShowImageShowAdvEvery");

            Log.d("PIN", "Config OK");
        }
    }
}
