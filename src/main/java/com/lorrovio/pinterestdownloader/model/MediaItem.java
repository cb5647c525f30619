/*
 * Describes one pin as an image URL, an optional video URL and text fields. From these it derives
 * a cache file path, a Cast MediaInfo, a media type and a MIME type. Wherever a single URL is
 * chosen, the video URL takes precedence when set. Equality and hashing use only imageUrl, so two
 * items with the same image but different videos count as equal.
 */
package com.lorrovio.pinterestdownloader.model;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.lorrovio.pinterestdownloader.download.AppUtils;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

import java.io.File;

public class MediaItem {

    public String title;
    public String description;
    public String imageUrl;
    public String videoUrl;
    public String pageUrl;

    public MediaItem(@NonNull String imageUrl, @NonNull String title) {
        this.imageUrl = imageUrl;
        this.title = title;
    }

    public MediaItem(@NonNull String imageUrl, String videoUrl, @NonNull String title) {
        this.imageUrl = imageUrl;
        this.videoUrl = videoUrl;
        this.title = title;
    }

    public File toCacheFile(String cacheDir) {
        String fileName = videoUrl == null ? imageUrl : videoUrl;
        fileName = org.apache.commons.io.FilenameUtils.getName(fileName);
        fileName = org.apache.commons.io.FilenameUtils.concat(cacheDir, fileName);
        return new File(fileName);
    }

    public MediaInfo toMediaInfo() {
        // Image
        String url = imageUrl;

        // Video
        if (videoUrl != null) {
            url = videoUrl;
        }

        // Metadata
        MediaMetadata metadata = videoUrl != null ? new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE) :
                new MediaMetadata(MediaMetadata.MEDIA_TYPE_PHOTO);
        metadata.putString(MediaMetadata.KEY_TITLE, title);
        // The content URL doubles as the metadata image, which ThumbnailPicker may return as
        // artwork.
        metadata.addImage(new WebImage(Uri.parse(url)));

        String mimeType = AppUtils.getMimeType(url);
        return new MediaInfo.Builder(url)
                .setContentType(mimeType)
                .setMetadata(metadata)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .build();
    }

    public MediaType getMediaType() {
        MediaType mediaType = MediaType.IMAGE;
        if (videoUrl != null) {
            mediaType = MediaType.VIDEO;
        } else if (imageUrl.endsWith("gif")) {
            mediaType = MediaType.GIF;
        }

        return mediaType;
    }

    public String getMimeType() {
        // Image-only items give an empty string instead of a MIME type.
        return videoUrl != null ? AppUtils.getMimeType(videoUrl) : "";
    }

    @NonNull
    public String getPreferredUrl() {
        return videoUrl == null ? imageUrl : videoUrl;
    }

    public enum MediaType {
        IMAGE,
        GIF,
        VIDEO
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MediaItem))
            return false;

        MediaItem d = (MediaItem) obj;

        return imageUrl.equals(d.imageUrl);
    }

    @Override
    public int hashCode() {
        return imageUrl.hashCode();
    }
}
