// Stand-in for Google Cast's NotificationOptions: the cast notification's options (no notification here, so none are kept).
package com.google.android.gms.cast.framework.media;

import java.util.List;

public class NotificationOptions {
    /**
     * Its setters ignore their arguments, unlike Cast's builder, which keeps them for the
     * notification.
     */
    public static class Builder {
        private final NotificationOptions options = new NotificationOptions();

        public Builder setActions(List<String> actions, int[] compatActionIndices) { return this; }

        public Builder setTargetActivityClassName(String className) { return this; }

        public NotificationOptions build() { return options; }
    }
}
