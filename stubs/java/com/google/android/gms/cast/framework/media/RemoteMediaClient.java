// Stand-in for Google Cast's RemoteMediaClient: keeps the media it was last asked to load.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;

public class RemoteMediaClient {
    private MediaInfo mediaInfo;

    /**
     * Only records the media, unlike Cast's, which sends a load request to the receiver.
     */
    public void load(MediaInfo mediaInfo, MediaLoadOptions options) {
        this.mediaInfo = mediaInfo;
    }

    public MediaInfo getMediaInfo() { return mediaInfo; }
}
