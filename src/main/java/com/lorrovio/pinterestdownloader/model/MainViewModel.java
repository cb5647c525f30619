/*
 * Holds one PinDownloader for the screen's lifetime and exposes its state to the UI. startDownload
 * runs downloadPins on a fresh thread with the caller's progress subject. The query methods read
 * the downloader's two state values and its resultSubject, and cancel asks the downloader to stop.
 */
package com.lorrovio.pinterestdownloader.model;

import android.app.Activity;

import androidx.lifecycle.ViewModel;

import io.reactivex.subjects.PublishSubject;

import com.lorrovio.pinterestdownloader.download.DownloadState;
import com.lorrovio.pinterestdownloader.download.PinDownloader;

public class MainViewModel extends ViewModel {

    public PinDownloader downloader;

    public MainViewModel() {
        downloader = new PinDownloader();
    }

    public void startDownload(Activity activity, PublishSubject<Long> progress) {
        // Each call starts a new thread, which keeps the activity referenced until downloadPins
        // returns.
        new Thread(() -> downloader.downloadPins(activity, progress)).start();
    }

    public String getResourcePath() {
        return downloader.getResourcePath();
    }

    public String getDownloadPath() {
        return downloader.getFilePath();
    }

    public MediaItem[] getItems() {
        // Copies the items recorded by resultSubject so far into an array.
        return downloader.resultSubject.getValues(new MediaItem[0]);
    }

    public boolean isWorking() {
        return downloader.getWorkState() == DownloadState.WORKING;
    }

    public boolean isPreparing() {
        return downloader.getState() == DownloadState.WORKING;
    }

    public boolean hasItems() {
        // Stays true until resultSubject has completed.
        return !downloader.resultSubject.hasComplete();
    }

    public boolean isStopping() {
        return downloader.getState() == DownloadState.STOPPING;
    }

    public void cancel() {
        if (downloader != null) {
            downloader.stop();
        }
    }
}
