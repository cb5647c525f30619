/*
 * Fragments call back through this interface so they depend on no concrete activity class.
 */
package com.lorrovio.pinterestdownloader;

import com.lorrovio.pinterestdownloader.model.MediaItem;

/**
 * What the grid and slideshow fragments ask of the activity hosting them.
 */
public interface PinBrowseHost {
    void setFullscreen(boolean enable);

    void openSlideshowAt(int position);

    void onPinDownloaded(MediaItem item);

    void onPinCountLimit(long retrievedPin);

    void onPositionChanged(int position);
}
