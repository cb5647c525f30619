// Stand-in for Google Cast's SessionProvider: the type of extra session providers an OptionsProvider may list.
package com.google.android.gms.cast.framework;

/**
 * Empty in this stub, unlike Cast's, whose subclasses must implement createSession and
 * isSessionRecoverable.
 */
public abstract class SessionProvider {
}
