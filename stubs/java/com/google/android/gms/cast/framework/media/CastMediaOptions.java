// Stand-in for Google Cast's CastMediaOptions: image picker and expanded controller activity.
package com.google.android.gms.cast.framework.media;

public class CastMediaOptions {
    private ImagePicker imagePicker;
    private String expandedControllerActivityClassName;

    public ImagePicker getImagePicker() { return imagePicker; }

    public String getExpandedControllerActivityClassName() { return expandedControllerActivityClassName; }

    public static class Builder {
        private final CastMediaOptions options = new CastMediaOptions();

        public Builder setImagePicker(ImagePicker imagePicker) { options.imagePicker = imagePicker; return this; }

        /**
         * Drops its argument, unlike Cast's builder, which keeps the notification options for the
         * media notification.
         */
        public Builder setNotificationOptions(NotificationOptions notificationOptions) { return this; }

        public Builder setExpandedControllerActivityClassName(String className) { options.expandedControllerActivityClassName = className; return this; }

        public CastMediaOptions build() { return options; }
    }
}
