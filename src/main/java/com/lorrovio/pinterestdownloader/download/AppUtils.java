/*
 * Static helpers for sharing, launching other apps, file handling and reading incoming text, with
 * no state shared between calls. Sharing a remote file goes through buildShareChooser, which
 * downloads into the cache directory via FileDownloader when needed and then calls
 * buildShareIntent; that method combines getMimeType and getFileUri into an ACTION_SEND intent.
 * extractUrl relies on getSharedText to pull text from an incoming intent. openPinterest falls
 * back to openInPlayStore, which in turn falls back from the market scheme to the web store page.
 */
package com.lorrovio.pinterestdownloader.download;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import io.reactivex.BackpressureStrategy;
import io.reactivex.schedulers.Schedulers;

import com.lorrovio.pinterestdownloader.PinterestApplication;
import com.lorrovio.pinterestdownloader.R;

import java.io.File;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

    @NonNull
    public static String getPlayStoreUrl(Context context) {
        // Web store page for this app's own package. It is used in shared text and as the fallback
        // when the market scheme cannot be opened.
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    /**
     * Gives true only when the active network is Wi-Fi; mobile data, any other type or no active
     * network gives false.
     */
    public static boolean isWifiConnected(Context context) {
        boolean isConnected = false;
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // A null NetworkInfo means there is no active network at all.
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                isConnected = true;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            }
        }

        return isConnected;
    }

    public static void shareText(Context context, String title) {
        String lineSeparator = System.getProperty("line.separator");
        // The shared text is the app name and the store URL on two lines, separated by the
        // platform line separator.
        String text = context.getResources().getString(R.string.app_name) + lineSeparator + getPlayStoreUrl(context);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);

        // Any failure to start the chooser is swallowed, so the caller gets no signal.
        try {
            context.startActivity(Intent.createChooser(intent, title));
        } catch (Exception e) {
        }
    }

    /**
     * Blocks the calling thread while the file downloads, so it must not run on the main thread.
     * It returns null when no file exists afterwards.
     */
    public static Intent buildShareChooser(final Context context, String url) {
        File downloadFolder = context.getCacheDir();

        String fileName = org.apache.commons.io.FilenameUtils.getName(url);
        File file = new File(downloadFolder, fileName);
        if (!file.exists()) {
            // Download into the cache and block until the download has finished
            Boolean result = (Boolean) io.reactivex.Flowable.create((emitter) -> {
                boolean downloaded = FileDownloader.download(url, file);
                emitter.onNext(downloaded);
                emitter.onComplete();
            }, BackpressureStrategy.BUFFER)
                    .observeOn(Schedulers.trampoline())
                    .subscribeOn(Schedulers.io())
                    .blockingFirst();
        }

        if (file.exists()) {
            return Intent.createChooser(buildShareIntent(file.getAbsolutePath()), context.getString(R.string.share_image));
        } else {
            return null;
        }
    }

    public static Intent buildShareIntent(String localFilePath) {
        String mimeType = getMimeType(localFilePath);

        // The URI comes from FileProvider or from a plain file path, depending on the API level
        // (see getFileUri).
        Uri uri = getFileUri(localFilePath);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType(mimeType);
        return shareIntent;
    }

    public static void openInPlayStore(Context context, String packageName) {
        // A null package name means this app's own store page.
        if (packageName == null)
            packageName = context.getPackageName();

        try {
            // If no app handles the market scheme, the second attempt opens the web page from
            // getPlayStoreUrl. A failure there is ignored.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (Exception e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getPlayStoreUrl(context))));
            } catch (Exception e2) {
            }
        }
    }

    public static Intent createViewIntent(Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // setDataAndType sets both values together, because setting the type alone would clear the
        // URI.
        intent.setDataAndType(uri, mimeType);
        return intent;
    }

    public static String getMimeType(String fileName) {
        String mimeType;
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String extension = MimeTypeMap.getFileExtensionFromUrl(fileName);
        if (mime.hasExtension(extension)) {
            mimeType = mime.getMimeTypeFromExtension(extension);
        } else {
            mimeType = "*/*";
        }

        return mimeType;
    }

    public static void openPinterest(Context context) {
        PackageManager manager = context.getPackageManager();
        Intent intent = manager.getLaunchIntentForPackage("com.pinterest");
        // A null launch intent means the Pinterest app is not installed, so its store page opens
        // instead.
        if (intent == null) {
            openInPlayStore(context, "com.pinterest");
        } else {
            context.startActivity(intent);
        }
    }

    public static Uri getFileUri(String localFilePath) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(PinterestApplication.getInstance(),
                    "com.lorrovio.pinterestdownloader.provider", new File(localFilePath));
        } else {
            uri = Uri.fromFile(new File(localFilePath));
        }
        return uri;
    }

    public static boolean copyToClipboard(Context context, String link) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("", link);
        clipboardManager.setPrimaryClip(clip);

        // Always returns true; the clip is given an empty label.
        return true;
    }

    public static String extractUrl(Intent intent) {
        String text = AppUtils.getSharedText(intent);
        String regex = ".*(http.*)";
        Pattern pattern = Pattern.compile(regex);
        Matcher m = pattern.matcher(text);
        String extractedUrl = "";

        if (m.find()) {
            extractedUrl = m.group(1);
        }

        return extractedUrl;
    }

    public static void sendFeedbackEmail(Context context) {

        // Stays "Unknown" when the package info cannot be read.
        String versionName = "Unknown";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        try {
            String emailSubject = context.getString(R.string.email_subject, versionName);
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@mail.example", null));
            intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
            context.startActivity(Intent.createChooser(intent, ""));
        } catch (Exception e) {
            // Reached when starting the chooser throws, for example when nothing handles the
            // mailto URI.
            Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true and launches only when at least one matching activity belongs to another
     * package and the intent resolves. Otherwise it returns false and starts nothing.
     */
    public static boolean shareFileToExternalApp(Activity activity, File file, String action, String subject, String content) {

        //attachment
        Uri fileUri = FileProvider.getUriForFile(activity, "com.lorrovio.pinterestdownloader.provider", file);

        final Intent intent = new Intent(action);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[0]);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        // These grants let the receiving app read and write the file through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setType("application/octet-stream");

        PackageManager manager = activity.getPackageManager();
        List<ResolveInfo> infos = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);

        // Activities from this app are excluded from the count, with package names compared
        // case-insensitively.
        int totalApps = 0;
        String packageName = activity.getPackageName();
        for (ResolveInfo info : infos) {
            if (!info.activityInfo.packageName.equalsIgnoreCase(packageName))
                totalApps++;
        }

        //check for null activity
        if (totalApps > 0 && intent.resolveActivityInfo(activity.getPackageManager(), 0) != null) {
            activity.startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The first non-null source wins, checked in this order: the text-selection extra, the data
     * URI string, then EXTRA_TEXT. A null intent, or one with none of these, gives "".
     */
    public static String getSharedText(Intent intent) {
        if (intent != null) {
            CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
            if (text != null) return text.toString();
            String dataString = intent.getDataString();
            if (dataString != null) return dataString;
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String sharedText = extras.getString(Intent.EXTRA_TEXT);
                if (sharedText != null) return sharedText;
            }
        }

        return "";
    }

    /**
     * Deletes files last modified at or before now minus retentionDays, so 7 removes anything a
     * week old or older. A null directory filter stops commons-io from descending into subfolders,
     * so only top-level files go. Failed deletions are ignored.
     */
    public static void deleteOldFiles(File outputFolder, int retentionDays, boolean includeSubfolders) {

        org.apache.commons.io.filefilter.IOFileFilter dirFilter = null;
        if (includeSubfolders) {
            dirFilter = org.apache.commons.io.filefilter.TrueFileFilter.TRUE;
        }

        Date cutoff = org.apache.commons.lang3.time.DateUtils.addDays(new Date(), -retentionDays);
        Iterator<File> filesToDelete = org.apache.commons.io.FileUtils.iterateFiles(outputFolder, new org.apache.commons.io.filefilter.AgeFileFilter(cutoff), dirFilter);

        while (filesToDelete.hasNext()) {
            org.apache.commons.io.FileUtils.deleteQuietly(filesToDelete.next());
        }
    }

    public static void sleep(long millis) {
        try {
            // An interruption just ends the sleep early; the exception never reaches the caller.
            Thread.sleep(millis);
        } catch (Exception e) {
        }
    }
}
