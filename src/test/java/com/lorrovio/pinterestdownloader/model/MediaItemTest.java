/*
 * Fixes MediaItem's rules. The media type is VIDEO when a video URL exists, else GIF for a .gif
 * image, else IMAGE. The cache file is named after the video URL's last segment when there is one,
 * otherwise after the image URL's. Equality uses the image URL alone, and the MIME type is empty
 * for images and follows the video's extension otherwise.
 */
package com.lorrovio.pinterestdownloader.model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class MediaItemTest {
    private static final String HOST = "http://127.0.0.1:1/media/";
    private final MediaItem image = new MediaItem(HOST + "1.jpg", "photo");
    /**
     * Three-argument form: image URL, video URL, title.
     */
    private final MediaItem video = new MediaItem(HOST + "2.gif", HOST + "2.mp4", "clip");

    @Test
    public void typeIsVideoBeforeGifBeforeImage() {
        assertEquals(MediaItem.MediaType.IMAGE, image.getMediaType());
        assertEquals(MediaItem.MediaType.GIF, new MediaItem(HOST + "3.gif", "anim").getMediaType());
        assertEquals(MediaItem.MediaType.VIDEO, video.getMediaType());
    }

    @Test
    public void cacheFileIsNamedAfterThePreferredUrlInsideTheFolder() {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        assertEquals(new File(dir, "2.mp4"), video.toCacheFile(dir.getPath()));
        assertEquals(new File(dir, "1.jpg"), image.toCacheFile(dir.getPath()));
    }

    @Test
    public void itemsAreEqualByImageUrlOnly() {
        // The same image URL with no video and a different title still compares equal.
        assertEquals(video, new MediaItem(HOST + "2.gif", null, "other title"));
        assertNotEquals(image, new MediaItem(HOST + "9.jpg", "photo"));
        // equals(null) must return false rather than throw.
        assertFalse(image.equals(null));
    }

    @Test
    public void mimeTypeIsEmptyForImagesAndFromTheVideoExtension() {
        assertEquals("", image.getMimeType());
        assertEquals("video/mp4", video.getMimeType());
    }
}
