// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings: developer mode is off.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    /**
     * Always false, and this builder cannot turn it on, unlike Firebase's setDeveloperModeEnabled.
     */
    public boolean isDeveloperModeEnabled() { return false; }

    public static class Builder {
        public FirebaseRemoteConfigSettings build() { return new FirebaseRemoteConfigSettings(); }
    }
}
