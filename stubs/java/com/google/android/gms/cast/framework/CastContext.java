// Stand-in for Google Cast's CastContext: built once per application from the manifest's OptionsProvider.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class CastContext {
    public static final String OPTIONS_PROVIDER_CLASS_NAME_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";
    private static CastContext instance;

    private final Context context;
    private final CastOptions castOptions;
    private final SessionManager sessionManager = new SessionManager(this);
    private final List<CastStateListener> castStateListeners = new ArrayList<>();
    private int castState = CastState.NO_DEVICES_AVAILABLE;

    private CastContext(Context context, CastOptions castOptions) {
        this.context = context;
        this.castOptions = castOptions;
    }

    public static CastContext getSharedInstance(Context context) {
        Context app = context.getApplicationContext();
        // Rebuilds whenever a different application context is passed, unlike Cast, which builds
        // its instance once.
        if (instance == null || instance.context != app) {
            try {
                Bundle metaData = app.getPackageManager()
                        .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
                String name = metaData == null ? null : metaData.getString(OPTIONS_PROVIDER_CLASS_NAME_KEY);
                if (name == null) {
                    throw new IllegalStateException("The fully qualified name of the implementation of OptionsProvider must be provided as a metadata in the AndroidManifest.xml with key " + OPTIONS_PROVIDER_CLASS_NAME_KEY + ".");
                }
                OptionsProvider provider = (OptionsProvider) Class.forName(name).getDeclaredConstructor().newInstance();
                // getAdditionalSessionProviders is never called here, unlike Cast.
                instance = new CastContext(app, provider.getCastOptions(app));
            } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
                throw new IllegalStateException("Failed to initialize CastContext.", e);
            }
        }
        return instance;
    }

    public CastOptions getCastOptions() { return castOptions; }

    public SessionManager getSessionManager() { return sessionManager; }

    public void addCastStateListener(CastStateListener listener) { castStateListeners.add(listener); }

    public void removeCastStateListener(CastStateListener listener) { castStateListeners.remove(listener); }

    void setCastState(int state) {
        if (state == castState) return;
        castState = state;
        for (CastStateListener l : new ArrayList<>(castStateListeners)) l.onCastStateChanged(state);
    }
}
