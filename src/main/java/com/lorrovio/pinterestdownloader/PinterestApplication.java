/*
 * Publishes the running Application through static fields and loads the app settings when the
 * process starts.
 */
package com.lorrovio.pinterestdownloader;

import android.app.Application;
import android.content.Context;

import com.lorrovio.pinterestdownloader.settings.AppSettings;

/**
 * Keeps the application context for code without one, and loads the settings at start.
 */
public class PinterestApplication extends Application {
    public static Context context;
    private static PinterestApplication instance;

    public static PinterestApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Both statics stay null until this onCreate runs; the test calls onCreate a second time,
        // which simply reassigns them and loads the settings again.
        context = this;
        AppSettings.getInstance().loadPreferences(this);
    }
}
