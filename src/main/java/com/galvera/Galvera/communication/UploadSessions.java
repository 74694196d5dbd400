/*
 * Keeps a static list of global upload observers and attaches them to upload sessions. Registering
 * adds the observer to the upload session of each Session in SessionManager and to sessions
 * created later through createSession; unregistering removes it from both.
 */
package com.galvera.Galvera.communication;

import java.util.ArrayList;

import com.galvera.Galvera.core.session.Session;
import com.galvera.Galvera.core.session.SessionManager;

public final class UploadSessions {
    private static ArrayList<UploadObserver> sessionListeners = new ArrayList();

    /**
     * Gathers each known Session's uploadSession field, in SessionManager order.
     */
    private static ArrayList<UploadSession> collectSessions() {
        ArrayList<UploadSession> arrayList = new ArrayList<UploadSession>();
        for (Session session : SessionManager.getAll()) {
            arrayList.add(session.uploadSession);
        }
        return arrayList;
    }

    public static void registerListener(UploadObserver uploadObserver) {
        sessionListeners.add(uploadObserver);
        for (UploadSession uploadSession : UploadSessions.collectSessions()) {
            uploadSession.addListener(uploadObserver);
        }
    }

    public static UploadSession createSession(Session session) {
        UploadSession uploadSession = new UploadSession(session);
        for (UploadObserver uploadObserver : sessionListeners) {
            uploadSession.addListener(uploadObserver);
        }
        return uploadSession;
    }

    /**
     * Removes one occurrence per list, so an observer registered twice stays attached once.
     */
    public static void unregisterListener(UploadObserver uploadObserver) {
        sessionListeners.remove(uploadObserver);
        for (UploadSession uploadSession : UploadSessions.collectSessions()) {
            uploadSession.listeners.remove(uploadObserver);
        }
    }
}
