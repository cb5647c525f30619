/*
 * Maps a document-tree URI to a filesystem path: file: URIs pass through unchanged, and a tree id
 * is split at its first colon into a volume and a path relative to it.
 */
package com.lorrovio.pinterestdownloader.download;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.io.File;

/**
 * Turns a folder picked with ACTION_OPEN_DOCUMENT_TREE (or a file: URI) into its filesystem path.
 */
public class FilePathResolver {

    public String resolve(Activity activity, Uri uri) {
        if ("file".equals(uri.getScheme())) return uri.getPath();

        // Tree document ids look like "primary:DCIM/x" or "<volume>:<path>"
        String[] parts = DocumentsContract.getTreeDocumentId(uri).split(":", 2);
        // The primary volume maps to the external storage directory; any other volume maps to
        // /storage/<volume>.
        File base = "primary".equalsIgnoreCase(parts[0]) ? Environment.getExternalStorageDirectory() : new File("/storage", parts[0]);
        // A tree id with nothing after the colon, or no colon at all, gives the volume directory
        // itself; "primary:DCIM/pins" becomes <external storage>/DCIM/pins, as the settings test
        // expects.
        if (parts.length < 2 || parts[1].isEmpty()) return base.getAbsolutePath();
        return new File(base, parts[1]).getAbsolutePath();
    }
}
