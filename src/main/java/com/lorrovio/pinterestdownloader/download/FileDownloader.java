/*
 * Streams one HTTP response body into a file with fixed timeouts and reports success as a boolean.
 */
package com.lorrovio.pinterestdownloader.download;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL into a file. On any failure no partial file is left behind.
 */
public class FileDownloader {

    public static boolean download(String url, File file) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // 15 s to connect and 30 s between reads; a timeout throws and lands in the catch,
            // which deletes the file.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            int code = conn.getResponseCode();
            // Any status outside 200-299, such as 404, returns false before anything is written to
            // the file.
            if (code < 200 || code >= 300) return false;
            FileUtils.copyInputStreamToFile(conn.getInputStream(), file);
            return true;
        } catch (Exception e) {
            FileUtils.deleteQuietly(file);
            return false;
        } finally {
            // disconnect runs on every path, including the early return and the catch.
            if (conn != null) conn.disconnect();
        }
    }
}
