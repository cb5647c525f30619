/*
 * Callbacks from slideshow pages to their host; the move methods return whether the page changed.
 */
package com.lorrovio.pinterestdownloader.ui.slideshow;

import com.lorrovio.pinterestdownloader.model.MediaItem;

public interface SlideshowListener {
    void onItemClick(MediaItem mediaItem, boolean controlsShown);
    boolean moveNext();
    boolean movePrevious();
}
