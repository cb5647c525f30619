/*
 * Holds the app's settings in one process-wide object: stored user preferences, login credentials,
 * a session cookie with its CSRF token, and download limits that can be replaced by Firebase
 * Remote Config. loadPreferences copies values from the default SharedPreferences into public
 * fields and then starts a remote fetch. RemoteConfigListener later overwrites the limit and
 * thread fields when that fetch succeeds, so until then the field initialisers below are in
 * effect. The save methods update a field and write it back with a synchronous commit().
 * getDownloadPath also creates the download folder under DCIM/Pinterest.
 */
package com.lorrovio.pinterestdownloader.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.lorrovio.pinterestdownloader.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import org.apache.commons.io.FileUtils;

import java.io.File;

public class AppSettings {
    /**
     * Created lazily by getInstance and shared by every caller, including the preference listener
     * and the remote config callback.
     */
    private static AppSettings instance;
    /**
     * Package-private so RemoteConfigListener can read fetched values from it after the fetch
     * completes.
     */
    FirebaseRemoteConfig remoteConfig;

    private long cacheExpiration = 86400; // 24 hours in seconds.
    /**
     * Built-in values used until a remote fetch succeeds. On success they are replaced by the
     * matching Pinterest_* keys.
     */
    public long maxRetries = 3;
    public long freePinLimit = 200;
    public long paidPinLimit = 10000;
    public long pageSize = 25;
    public long freePinDownloadWaitTime = 1000;
    public int freeDownloadThreads = 1;
    public int paidDownloadThreads = 10;
    public int slideShowAdEvery = 10;

    public static boolean isConfigReady;

    public String email = "";
    public String password = "";
    public String cookieString = null;
    public String csrfToken = null;
    public long cookieCreationTime = 0;
    public boolean downloadOnlyOverWifi = true;
    public String serverUrl = "https://www.pinterest.com";

    public boolean enabled = true;

    public boolean showThumbnails = true;
    public int numberOfGridColumns = 3;
    public int slideShowDuration = 5;

    public static double scale = 3;
    public static String emailKey = "EMAIL";
    public static String passwordKey = "PASSWORD";
    private AppSettings() {

    }

    /**
     * Only sets the static flag. Nothing in these settings classes calls it or reads the flag.
     */
    public void markConfigReady() {
        isConfigReady = true;
    }
    public static AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    private void fetchRemoteConfig(Context context) {
        // Defaults from the XML resource are registered before fetching, so getLong returns those
        // defaults for keys the server does not supply.
        remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
        remoteConfig.setConfigSettings(configSettings);

        remoteConfig.setDefaults(R.xml.remote_config_defaults);

        // In developer mode every fetch goes to the server
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            // Overwrites the field itself, so in developer mode every later fetch also skips the
            // cache.
            cacheExpiration = 0;
        }
        // The fetch runs asynchronously. This method returns before any remote value is applied.
        remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(new RemoteConfigListener(this));
    }
    /**
     * Reads each stored value with a fallback: true for the two booleans, integer resources for
     * the duration and column count, "" for credentials, and null/0 for the cookie. A cookie time
     * of 0 means no cookie was ever saved. It then starts the remote fetch, so calling it again
     * fetches again.
     */
    public SharedPreferences loadPreferences(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String s = context.getString(R.string.PrefKey_download_only_over_wifi);
        downloadOnlyOverWifi = preferences.getBoolean(s, true);

        s = context.getString(R.string.PrefKey_ThumbnailView);
        showThumbnails = preferences.getBoolean(s, true);

        s = context.getString(R.string.PrefKey_SlideShowDuration);
        slideShowDuration = preferences.getInt(s, context.getResources().getInteger(R.integer.PrefKey_SlideShowDuration_Default));

        s = context.getString(R.string.PrefKey_NumberOfGridColumn);
        numberOfGridColumns = preferences.getInt(s, context.getResources().getInteger(R.integer.PrefKey_NumberOfGridColumn_Default));

        email = preferences.getString(emailKey, "");
        password = preferences.getString(passwordKey, "");
        cookieString = preferences.getString("CookieString", null);
        csrfToken = preferences.getString("CsrfToken", null);
        cookieCreationTime = preferences.getLong("CookieCreationTime", 0);
        fetchRemoteConfig(context);
        return preferences;
    }

    public void saveGridColumns(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(context.getString(R.string.PrefKey_NumberOfGridColumn), numberOfGridColumns);
        // commit() writes synchronously on the calling thread and returns only after the value is
        // stored.
        editor.commit();
    }

    /**
     * Age is measured from the time saveCookie stored. It counts as expired after more than 30
     * days (2,592,000 s). With cookieCreationTime still 0, the elapsed time is decades, so an
     * unsaved cookie always counts as expired.
     */
    public boolean isCookieExpired() {
        long currentTime = System.currentTimeMillis();
        long elapsedSeconds = (currentTime - cookieCreationTime) / 1000;

        return (elapsedSeconds > (30 * 24 * 3600));
    }

    public void saveCredentials(Context context, String email, String password) {
        this.email = email;
        this.password = password;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(emailKey, this.email);
        editor.putString(passwordKey, this.password);
        editor.commit();
    }

    public String getDownloadPath(String folderName) {
        return buildDownloadPath(folderName);
    }

    /**
     * Resolves DCIM/Pinterest/<folderName> and creates it, with any missing parents, if absent.
     * For example, "Cats" gives .../DCIM/Pinterest/Cats. A null folderName becomes an empty child
     * name, because new File(parent, null) would throw. Any failure, including mkdir errors, is
     * swallowed and returns null, so callers must handle null.
     */
    private String buildDownloadPath(String folderName) {
        String path = null;
        try {
            String downloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
            File appDir = new File(downloadFolder, "Pinterest");
            File downloadDir = new File(appDir, (folderName != null) ? folderName : "");
            if (!downloadDir.exists()) {
                FileUtils.forceMkdir(downloadDir);
            }
            path = downloadDir.getAbsolutePath();
        } catch (Throwable e)
        {
            return path;
        }
        return path;
    }

    public void setDownloadOnlyOverWifi(Context context, boolean value) {
        downloadOnlyOverWifi = value;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(context.getString(R.string.PrefKey_download_only_over_wifi), value);
        editor.commit();
    }

    /**
     * Also stamps the current time, which is what isCookieExpired measures against.
     */
    public void saveCookie(Context context, String cookieString, String csrfToken) {
        this.cookieString = cookieString;
        this.csrfToken = csrfToken;
        cookieCreationTime = System.currentTimeMillis();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("CookieString", this.cookieString);
        editor.putString("CsrfToken", this.csrfToken);
        editor.putLong("CookieCreationTime", cookieCreationTime);
        editor.commit();
    }
}
