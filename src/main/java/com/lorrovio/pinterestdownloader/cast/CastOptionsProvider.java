/*
 * Supplies the Cast framework with its startup configuration. getCastOptions builds notification
 * options, wraps them with a ThumbnailPicker into media options, and attaches those to options
 * that target the default media receiver. The notification tap target and the expanded controller
 * both point at ExpandedControlsActivity. ThumbnailPicker decides which metadata image each Cast
 * UI surface shows, and no session providers beyond the Cast one are added.
 */
package com.lorrovio.pinterestdownloader.cast;

import android.content.Context;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.google.android.gms.common.images.WebImage;

import java.util.Arrays;
import java.util.List;

/**
 * Provides Google Cast initialization options.
 */
public class CastOptionsProvider implements OptionsProvider {

    @Override
    public CastOptions getCastOptions(Context context) {
        // The int array holds indices into the action list, so toggle playback (1) and stop
        // casting (2) appear in the compact notification, while skip next appears only in the
        // expanded one.
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setActions(Arrays.asList(MediaIntentReceiver.ACTION_SKIP_NEXT,
                        MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK,
                        MediaIntentReceiver.ACTION_STOP_CASTING), new int[]{1, 2})
                .setTargetActivityClassName(ExpandedControlsActivity.class.getName())
                .build();

        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setImagePicker(new ThumbnailPicker())
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(ExpandedControlsActivity.class.getName())
                .build();

        return new CastOptions.Builder()
                .setReceiverApplicationId(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID)
                .setCastMediaOptions(mediaOptions)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        return null;
    }

    /**
     * Picks the icon to show in the mini controller, notification, and
     * expanded controller views.
     */
    private static class ThumbnailPicker extends ImagePicker {

        @Override
        public WebImage onPickImage(MediaMetadata mediaMetadata, ImageHints imageHints) {

            // With no metadata or no images, null is returned and the UI shows no artwork.
            if ((mediaMetadata == null) || !mediaMetadata.hasImages()) {
                return null;
            }

            List<WebImage> images = mediaMetadata.getImages();

            // One image serves every hint type. With two or more images, hint type 0 gets the
            // first and any other type gets the second. For example, with images [a, b], type 0
            // gives a and type 1 gives b. Images past index 1 are never picked.
            if (images.size() == 1) {
                return images.get(0);
            } else {
                if (imageHints.getType() == 0) {
                    return images.get(0);
                } else {
                    return images.get(1);
                }
            }
        }
    }
}
