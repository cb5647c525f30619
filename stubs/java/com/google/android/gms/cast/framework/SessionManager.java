// Stand-in for Google Cast's SessionManager: listeners and the current session; startSession is what a user picking a receiver does.
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SessionManager {
    private final CastContext castContext;
    private final Map<SessionManagerListener<?>, Class<?>> listeners = new LinkedHashMap<>();
    private CastSession current;

    SessionManager(CastContext castContext) {
        this.castContext = castContext;
    }

    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.put(listener, sessionClass);
    }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.remove(listener);
    }

    public Session getCurrentSession() { return current; }

    public CastSession getCurrentCastSession() { return current; }

    /** Connects to a receiver: the session becomes current and listeners hear it start. */
    public void startSession(CastSession session) {
        for (SessionManagerListener<CastSession> l : listeners()) l.onSessionStarting(session);
        current = session;
        for (SessionManagerListener<CastSession> l : listeners()) l.onSessionStarted(session, session.getSessionId());
        castContext.setCastState(CastState.CONNECTED);
    }

    /**
     * stopCasting is ignored, unlike Cast, which also stops the receiver app when it is true.
     */
    public void endCurrentSession(boolean stopCasting) {
        CastSession session = current;
        if (session == null) return;
        for (SessionManagerListener<CastSession> l : listeners()) l.onSessionEnding(session);
        current = null;
        for (SessionManagerListener<CastSession> l : listeners()) l.onSessionEnded(session, 0);
        castContext.setCastState(CastState.NOT_CONNECTED);
    }

    @SuppressWarnings("unchecked")
    private List<SessionManagerListener<CastSession>> listeners() {
        List<SessionManagerListener<CastSession>> list = new ArrayList<>();
        for (Map.Entry<SessionManagerListener<?>, Class<?>> e : listeners.entrySet()) {
            if (e.getValue().isAssignableFrom(CastSession.class)) list.add((SessionManagerListener<CastSession>) e.getKey());
        }
        return list;
    }
}
