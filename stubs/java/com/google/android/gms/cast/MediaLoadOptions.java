// Stand-in for Google Cast's MediaLoadOptions: the options of a load (nothing here reads them).
package com.google.android.gms.cast;

public class MediaLoadOptions {
    public static class Builder {
        private final MediaLoadOptions options = new MediaLoadOptions();

        /**
         * Autoplay and play position are dropped; Cast's builder keeps them.
         */
        public Builder setAutoplay(boolean autoplay) { return this; }

        public Builder setPlayPosition(long playPosition) { return this; }

        public MediaLoadOptions build() { return options; }
    }
}
