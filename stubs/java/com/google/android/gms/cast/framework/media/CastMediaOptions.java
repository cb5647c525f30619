// Stand-in for Google Cast's CastMediaOptions: image picker, notification options and expanded controller activity.
package com.google.android.gms.cast.framework.media;

public class CastMediaOptions {
    private ImagePicker imagePicker;
    private NotificationOptions notificationOptions;
    private String expandedControllerActivityClassName;

    public ImagePicker getImagePicker() { return imagePicker; }

    public NotificationOptions getNotificationOptions() { return notificationOptions; }

    public String getExpandedControllerActivityClassName() { return expandedControllerActivityClassName; }

    public static class Builder {
        private final CastMediaOptions options = new CastMediaOptions();

        public Builder setImagePicker(ImagePicker imagePicker) { options.imagePicker = imagePicker; return this; }

        public Builder setNotificationOptions(NotificationOptions notificationOptions) { options.notificationOptions = notificationOptions; return this; }

        public Builder setExpandedControllerActivityClassName(String className) { options.expandedControllerActivityClassName = className; return this; }

        public CastMediaOptions build() { return options; }
    }
}
