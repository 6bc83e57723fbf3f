package com.google.android.gms.cast.framework;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

// Stand-in for the Cast framework (see CastContext): starts a session when a cast route is
// selected and ends it when the route is unselected, telling the listeners as the framework does.
public class SessionManager {

    private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
    private final CastOptions castOptions;
    private CastSession currentSession;

    SessionManager(CastOptions castOptions) {
        this.castOptions = castOptions;
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    /**
     * The session class is ignored: every listener gets CastSession events, which the Cast SDK
     * filters by session class.
     */
    public void addSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> sessionClass) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> sessionClass) {
        listeners.remove(listener);
    }

    void startSession(String deviceName) {
        CastSession session = new CastSession(deviceName, castOptions.getReceiverApplicationId());
        Log.i("CastStandIn", "Launching receiver " + session.getReceiverApplicationId() + " on " + deviceName);
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
            listener.onSessionStarting(session);
        }
        currentSession = session;
        String sessionId = UUID.randomUUID().toString();
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
            listener.onSessionStarted(session, sessionId);
        }
    }

    /**
     * stopCasting is ignored: the receiver is always stopped and its queue dropped, whereas the
     * Cast SDK leaves the receiver running when it is false.
     */
    public void endCurrentSession(boolean stopCasting) {
        CastSession session = currentSession;
        if (session == null) {
            return;
        }
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
            listener.onSessionEnding(session);
        }
        currentSession = null;
        session.getRemoteMediaClient().release();
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
            listener.onSessionEnded(session, 0);
        }
    }
}
