/*
 * Handles the result of one Glide file download: when Glide has fetched the image into its own
 * cache file, the file is copied to the destination given at construction. A snackbar on the
 * fragment's activity then reports success or failure. SlideshowFragment.downloadCurrent creates
 * one of these for each request.
 */
package com.lorrovio.pinterestdownloader.ui.slideshow;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lorrovio.pinterestdownloader.R;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;

import org.apache.commons.io.FileUtils;

class DownloadRequestListener implements RequestListener<File> {

    /**
     * Used only for its activity, whose content view anchors the snackbars, so it must be attached
     * when a callback runs.
     */
    final SlideshowFragment fragment;
    /**
     * Destination of the copy, built by downloadCurrent from the download path.
     */
    final File file;

    DownloadRequestListener(SlideshowFragment fragment, File file) {
        this.fragment = fragment;
        this.file = file;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
        //Notify
        Snackbar snackbar = Snackbar.make(fragment.getActivity().findViewById(android.R.id.content), R.string.download_fail,
                Snackbar.LENGTH_LONG);
        snackbar.setAction("Action", null);
        snackbar.show();
        // Returning false lets Glide go on with its normal failure handling for the target.
        return false;
    }

    @Override
    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
        try {
            // Any exception from the copy is caught below and shown as a download failure instead
            // of being thrown.
            FileUtils.copyFile(resource, file);
            Snackbar snackbar = Snackbar.make(fragment.getActivity().findViewById(android.R.id.content), R.string.download_successfully,
                    Snackbar.LENGTH_LONG);
            snackbar.setAction("Action", null);
            snackbar.show();
        } catch (Exception e) {
            Snackbar snackbar = Snackbar.make(fragment.getActivity().findViewById(android.R.id.content), R.string.download_fail,
                    Snackbar.LENGTH_LONG);
            snackbar.setAction("Action", null);
            snackbar.show();
        }

        // False leaves the resource to be delivered to the target as usual.
        return false;
    }
}
