/*
 * Pins down the ImagePicker that CastOptionsProvider installs in its cast media options by calling
 * onPickImage directly. With no metadata or no images it returns null. With one image, that image
 * serves every hint type. With two images, hint type 0 picks the first and hint type 4 picks the
 * second.
 */
package com.lorrovio.pinterestdownloader.cast;

import android.net.Uri;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.common.images.WebImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class CastOptionsProviderTest {
    /**
     * Built per test instance from the real provider, so the picker under test is the one
     * getCastOptions produces.
     */
    private final ImagePicker picker = new CastOptionsProvider().getCastOptions(RuntimeEnvironment.getApplication())
            .getCastMediaOptions().getImagePicker();

    private WebImage pick(MediaMetadata metadata, int hintType) {
        // Only the hint type varies; width and height stay at 200.
        return picker.onPickImage(metadata, new ImageHints(hintType, 200, 200));
    }

    @Test
    public void noMetadataOrNoImagesGivesNoThumbnail() {
        assertNull(pick(null, 0));
        assertNull(pick(new MediaMetadata(MediaMetadata.MEDIA_TYPE_PHOTO), 0));
    }

    @Test
    public void hintTypeChoosesBetweenTwoImagesAndOneImageServesAll() {
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        // assertSame checks that the picker returns the very WebImage objects that were added.
        WebImage first = new WebImage(Uri.parse("http://127.0.0.1:1/media/1.jpg")), second = new WebImage(Uri.parse("http://127.0.0.1:1/media/2.jpg"));
        metadata.addImage(first);
        assertSame(first, pick(metadata, 0));
        assertSame(first, pick(metadata, 4));
        // Adding the second image changes the answer for hint type 4 only.
        metadata.addImage(second);
        assertSame(first, pick(metadata, 0));
        assertSame(second, pick(metadata, 4));
    }
}
