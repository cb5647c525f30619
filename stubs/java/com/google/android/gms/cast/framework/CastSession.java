// Stand-in for Google Cast's CastSession: a session with a cast device; its RemoteMediaClient keeps what is loaded.
package com.google.android.gms.cast.framework;

import android.content.Context;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession extends Session {
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();

    public CastSession(Context context, String category, String sessionId) {
        super(context, category, sessionId);
    }

    /**
     * Never null, unlike Cast's, which is null while the session is disconnected.
     */
    public RemoteMediaClient getRemoteMediaClient() { return remoteMediaClient; }
}
