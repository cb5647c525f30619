// Stand-in for Google Cast's Session: a session with a receiver, known by its id.
package com.google.android.gms.cast.framework;

import android.content.Context;

public abstract class Session {
    private final String category;
    private final String sessionId;

    protected Session(Context applicationContext, String category, String sessionId) {
        this.category = category;
        this.sessionId = sessionId;
    }

    public final String getCategory() { return category; }

    public final String getSessionId() { return sessionId; }
}
