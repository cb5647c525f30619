/*
 * Names the stages of a download, from not yet started through working and stopping to done.
 */
package com.lorrovio.pinterestdownloader.download;

public enum DownloadState {
    NOT_YET_STARTED,
    WORKING,
    STOPPING,
    DONE
}
