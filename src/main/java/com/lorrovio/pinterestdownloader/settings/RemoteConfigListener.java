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
            appSettings.remoteConfig.a();
            appSettings.freePinLimit = appSettings.remoteConfig.a("Pinterest_FreePinLimit");
            appSettings.paidPinLimit = appSettings.remoteConfig.a("Pinterest_PaidPinLimit");
            appSettings.pageSize = appSettings.remoteConfig.a("Pinterest_PageSize");
            appSettings.freePinDownloadWaitTime = appSettings.remoteConfig.a("Pinterest_FreePinDownloadWaitTime");
            appSettings.freeDownloadThreads = (int)appSettings.remoteConfig.a("Pinterest_FreeNumberOfDownloadThreadForImage");
            appSettings.paidDownloadThreads = (int)appSettings.remoteConfig.a("Pinterest_PaidNumberOfDownloadThreadForImage");
            appSettings.slideShowAdEvery = (int)appSettings.remoteConfig.a("Pinterest_SlideShowImageShowAdvEvery");

            Log.d("PIN", "Config OK");
        }
    }
}
