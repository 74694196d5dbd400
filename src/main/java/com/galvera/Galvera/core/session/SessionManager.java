/*
 * Holds all recording sessions in one static list and tracks which one is open. The list is
 * restored lazily from the sessions directory under the data directory. Every public entry point
 * is synchronized on the class, and most call load first, so the disk scan happens on whichever
 * call comes first. Events go through fire, which snapshots the listener list under the lock and
 * runs the callbacks on the main looper: directly when already there, otherwise through a Handler
 * post. openSession and addItem save the session to disk after changing it.
 */
package com.galvera.Galvera.core.session;

import android.os.Handler;
import android.os.Looper;

import com.galvera.Galvera.core.FileUtils;
import com.galvera.Galvera.device.GalveraLog;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Keeps the recording sessions (restored from disk on first use), the one currently open, and
 * the listeners, to which it reports session events on the main thread.
 */
public final class SessionManager {
	/**
	 * Event codes passed to fire; each maps to one SessionEventListener method in its switch.
	 */
	static final int OPEN = 0, CLOSE = 1, UPDATE = 2, RECORDING_STARTED = 3, RECORDING_STOPPED = 4, CLEAN = 5;

	private static final ArrayList<Session> sessions = new ArrayList<Session>();
	private static final ArrayList<SessionEventListener> listeners = new ArrayList<SessionEventListener>();
	private static Session current = null;
	/**
	 * Stays false while the data directory is null, so a later call retries the scan. Once set,
	 * the scan is not repeated, even if it found nothing.
	 */
	private static boolean loaded = false;

	private SessionManager() {
	}

	/**
	 * Each session lives in its own subdirectory here, holding the session.json that load reads.
	 */
	static String getDirectory() {
		return FileUtils.getDataDirectory() + "/sessions";
	}

	/**
	 * Restores the saved sessions, oldest first. A session of an earlier run that holds no recorded
	 * clip is removed with its directory.
	 */
	private static synchronized void load() {
		if (loaded || FileUtils.getDataDirectory() == null) {
			return;
		}
		loaded = true;
		// listFiles gives null when the sessions directory does not exist, which leaves the list
		// empty.
		File[] dirs = new File(getDirectory()).listFiles();
		if (dirs == null) {
			return;
		}
		for (File dir : dirs) {
			// Subdirectories without a session.json are skipped and left on disk.
			String path = dir.getPath() + "/session.json";
			if (!FileUtils.exists(path)) {
				continue;
			}
			try {
				// A parse failure, or any other exception while restoring, is logged, and that
				// directory is left as it is.
				Session session = Session.fromJson(new JSONObject(FileUtils.readFile(path, false)));
				if (session.getMainClipType() != null) {
					sessions.add(session);
				} else {
					FileUtils.deleteDirectory(dir.getPath());
					fire(CLEAN, session);
				}
			} catch (Exception e) {
				GalveraLog.warning("Could not restore session " + dir.getName() + ": " + e.getMessage());
			}
		}
		// Sorts ascending by created, so the last element is the newest. Collections.sort is
		// stable, so sessions with equal times keep their directory-listing order.
		Collections.sort(sessions, new Comparator<Session>() {
			@Override
			public int compare(Session a, Session b) {
				return a.created < b.created ? -1 : (a.created == b.created ? 0 : 1);
			}
		});
	}

	public static synchronized void openSession() {
		load();
		// Appended after load has sorted the list, so the new session is last and getLatestSession
		// returns it.
		Session session = new Session();
		sessions.add(session);
		current = session;
		session.save();
		fire(OPEN, session);
	}

	static synchronized void onClosed(Session session) {
		// Clears current only when the closed session is the open one; closing an older session
		// leaves the open one in place.
		if (current == session) {
			current = null;
		}
		fire(CLOSE, session);
	}

	/** The open session, or null between closeSession and the next openSession. */
	public static synchronized Session getCurrentSession() {
		return current;
	}

	public static synchronized Session getLatestSession() {
		load();
		// Newest by creation time, because load sorts ascending and openSession appends.
		return sessions.isEmpty() ? null : sessions.get(sessions.size() - 1);
	}

	/** A new file path of the type in the current session, or null without one. */
	public static synchronized String addItem(ClipType type) {
		if (current == null) {
			return null;
		}
		// The session is saved right after getFile, so the file on disk matches what was handed
		// out.
		String path = current.getFile(type);
		current.save();
		return path;
	}

	public static synchronized ArrayList<Session> getAll() {
		load();
		// Returns a copy, so callers can iterate while other threads open sessions.
		return new ArrayList<Session>(sessions);
	}

	public static synchronized Session find(String id) {
		load();
		for (Session session : sessions) {
			// A null id matches nothing, so find(null) returns null.
			if (session.id.equals(id)) {
				return session;
			}
		}
		return null;
	}

	public static synchronized void addListener(SessionEventListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
		// load runs after the listener is added, so CLEAN events fired during the first scan reach
		// this listener too.
		load();
	}

	public static synchronized void removeListener(SessionEventListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Not synchronized. On the main thread the task runs inline, so callbacks fired from there
	 * happen before fire returns.
	 */
	static void post(Runnable task) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			new Handler(Looper.getMainLooper()).post(task);
		}
	}

	static void fire(final int event, final Session session) {
		final ArrayList<SessionEventListener> targets;
		// The copy fixes who receives this event: listeners added or removed afterwards do not
		// affect a delivery that is already posted.
		synchronized (SessionManager.class) {
			targets = new ArrayList<SessionEventListener>(listeners);
		}
		post(new Runnable() {
			@Override
			public void run() {
				for (SessionEventListener l : targets) {
					switch (event) {
						case OPEN: l.onOpen(session); break;
						case CLOSE: l.onClose(session); break;
						case UPDATE: l.onUpdate(session); break;
						case RECORDING_STARTED: l.onRecordingStarted(session); break;
						case RECORDING_STOPPED: l.onRecordingStopped(session); break;
						case CLEAN: l.onClean(session); break;
					}
				}
			}
		});
	}
}
