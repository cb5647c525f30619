// Stand-in for Firebase Remote Config's FirebaseRemoteConfig: no server, so a fetch brings nothing new and the defaults XML is what is active.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) { configSettings = settings; }

    public FirebaseRemoteConfigInfo getInfo() { return new FirebaseRemoteConfigInfo(configSettings); }

    /** Reads <defaultsMap><entry><key>K</key><value>V</value></entry>...</defaultsMap> from res/xml. */
    public void setDefaults(int resourceId) {
        defaults.clear();
        try {
            Context context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            XmlResourceParser parser = context.getResources().getXml(resourceId);
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) key = parser.getText();
                    else if ("value".equals(tag)) value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null && value != null) defaults.put(key, value);
                    if ("entry".equals(parser.getName())) key = value = null;
                    tag = null;
                }
            }
        } catch (Exception e) {
            Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file", e);
        }
    }

    /**
     * Completes at once with nothing fetched and ignores the expiration, unlike Firebase, which
     * fetches from the server.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) { return Tasks.forResult(null); }

    /** Nothing was fetched, so nothing new becomes active. */
    public boolean activateFetched() { return false; }

    /**
     * Looks only at the defaults, unlike Firebase, which checks activated fetched values first.
     */
    public long getLong(String key) {
        String value = defaults.get(key);
        try {
            return value == null ? 0L : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
