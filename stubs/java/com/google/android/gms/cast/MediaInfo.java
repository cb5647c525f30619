// Stand-in for Google Cast's MediaInfo: what a receiver is asked to play, known by its content id.
package com.google.android.gms.cast;

public class MediaInfo {
    public static final int STREAM_TYPE_BUFFERED = 1;

    private final String contentId;

    MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() { return contentId; }

    public static class Builder {
        private final MediaInfo info;

        public Builder(String contentId) { info = new MediaInfo(contentId); }

        /**
         * Dropped, as are the metadata and stream type; Cast's builder keeps all three.
         */
        public Builder setContentType(String contentType) { return this; }

        public Builder setMetadata(MediaMetadata metadata) { return this; }

        public Builder setStreamType(int streamType) { return this; }

        public MediaInfo build() { return info; }
    }
}
