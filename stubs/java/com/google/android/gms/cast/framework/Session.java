// Stand-in for Google Cast's Session: a session with a receiver, known by its id.
package com.google.android.gms.cast.framework;

import android.content.Context;

public abstract class Session {
    private final String sessionId;

    protected Session(Context applicationContext, String category, String sessionId) {
        this.sessionId = sessionId;
    }

    public final String getSessionId() { return sessionId; }
}
