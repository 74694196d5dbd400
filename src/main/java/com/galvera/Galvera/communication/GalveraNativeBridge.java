/*
 * Bridges a native engine and Java as a set of static entry points. Calls into native code are
 * gated on DeviceSettings.state: only in SUPPORTED do they reach the native method, and otherwise
 * they return a zero or null default and may log. A shared KeyValueStore holds typed settings;
 * setters lock on the store and getters fall back to a caller default. Recording follows a fixed
 * order: onGalveraReadyForRecording must set state 1 and onGalveraRecordingStarted must mark the
 * muxer running before nextFrame hands out an encoder input buffer. markFrame then queues that
 * buffer for the same track index.
 */
package com.galvera.Galvera.communication;

import android.media.MediaCodec;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import com.galvera.Galvera.core.KeyValueStore;
import com.galvera.Galvera.core.session.ClipType;
import com.galvera.Galvera.core.session.Session;
import com.galvera.Galvera.core.session.SessionManager;
import com.galvera.Galvera.device.DeviceSettings;
import com.galvera.Galvera.encoding.EglCore;
import com.galvera.Galvera.encoding.EncoderMuxer;
import com.galvera.Galvera.encoding.MediaEncoder;
import com.galvera.Galvera.device.GalveraLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class GalveraNativeBridge {

	/**
	 * Serialises startFrameCallback and stopFrameCallback so choreographer and frameCallback are
	 * set and cleared together.
	 */
	static Lock lock;
	/**
	 * Time in milliseconds of the last "waiting" warning; 0 means none has been logged yet, so the
	 * first one always logs.
	 */
	private static long lastWaitingWarningTime = 0L;
	private static ArrayList<KeyChangeListener> keyChangeListeners = new ArrayList<KeyChangeListener>();
	private static KeyValueStore keyValueStore = new KeyValueStore();
	static android.view.Choreographer.FrameCallback frameCallback;
	static Choreographer choreographer;
	/**
	 * Set only through onGalveraReadyForRecording; the value 1 is the only one that counts as
	 * ready, and nextFrame and markFrame do nothing under any other value.
	 */
	private static int recordingReadyState;

	static {
		GalveraNativeBridge.lock = new ReentrantLock();
		GalveraNativeBridge.recordingReadyState = 0;
	}

	public static String addItemToCurrentSession(String itemType) {
		// Enum valueOf needs the exact constant name and throws IllegalArgumentException for any
		// other string.
		return SessionManager.addItem(ClipType.valueOf(itemType));
	}

	/**
	 * The list is rebuilt if it is null, and a listener already present by equals is not added a
	 * second time, so it is notified once per event.
	 */
	public static void addKeyChangeListener(KeyChangeListener listener) {
		if (GalveraNativeBridge.keyChangeListeners == null) {
			GalveraNativeBridge.keyChangeListeners = new ArrayList<KeyChangeListener>();
		}
		if (!GalveraNativeBridge.keyChangeListeners.contains(listener)) {
			GalveraNativeBridge.keyChangeListeners.add(listener);
		}
	}

	/**
	 * Only logs and never calls native code. In QUERYING it warns at most once per interval. In
	 * UNSUPPORTED it warns only when canBeSkipped is true, and any other state stays silent.
	 */
	static void logUnsupportedCall(boolean canBeSkipped, String method) {
		if (DeviceSettings.state == DeviceSettings.DeviceState.QUERYING) {
			// Example: a warning logged at 10000 ms blocks one at 13000 ms (3.0 s) and allows one
			// at 15000 ms (5.0 s).
			long now = System.currentTimeMillis();
			// Warn at most once every five seconds while the query is pending
			if (GalveraNativeBridge.lastWaitingWarningTime == 0L
					|| (now - GalveraNativeBridge.lastWaitingWarningTime) / 1000.0 >= 5.0) {
				GalveraLog
						.warning("Calling \"" + method
								+ "\" failed, waiting device settings query to complete");
				GalveraNativeBridge.lastWaitingWarningTime = System.currentTimeMillis();
			}
		} else if ((DeviceSettings.state == DeviceSettings.DeviceState.UNSUPPORTED)
				&& (canBeSkipped)) {
			GalveraLog.warning("Skipping " + method
					+ ", not supported on this device");
		}
	}

	/**
	 * Every typed call wrapper here works the same way: the native method runs only in SUPPORTED,
	 * and otherwise the type's default (false, 0 or null) is returned after logUnsupportedCall.
	 * Callers cannot tell a skipped call from a real default result.
	 */
	public static boolean callStaticBooleanMethod(boolean canBeSkipped,
			String method, Object... args) {
		boolean result = false;
		if (DeviceSettings.state == DeviceSettings.DeviceState.SUPPORTED) {
			result = callStaticBooleanMethodNative(method, args);
		} else {
			logUnsupportedCall(canBeSkipped, method);
		}
		return result;
	}

	public static native boolean callStaticBooleanMethodNative(String call,
			Object... callArgs);

	public static float callStaticFloatMethod(boolean canBeSkipped,
			String method, Object... args) {
		float result = 0;
		if (DeviceSettings.state == DeviceSettings.DeviceState.SUPPORTED) {
			result = callStaticFloatMethodNative(method, args);
		} else {
			logUnsupportedCall(canBeSkipped, method);
		}
		return result;
	}

	public static native float callStaticFloatMethodNative(String call,
			Object... callArgs);

	public static int callStaticIntMethod(boolean canBeSkipped, String method,
			Object... args) {
		int result = 0;
		if (DeviceSettings.state == DeviceSettings.DeviceState.SUPPORTED) {
			result = callStaticIntMethodNative(method, args);
		} else {
			logUnsupportedCall(canBeSkipped, method);
		}
		return result;
	}

	public static native int callStaticIntMethodNative(String call,
			Object... callArgs);

	public static long callStaticLongMethod(boolean canBeSkipped, String method,
			Object... args) {
		long result = 0;
		if (DeviceSettings.state == DeviceSettings.DeviceState.SUPPORTED) {
			result = callStaticLongMethodNative(method, args);
		} else {
			logUnsupportedCall(canBeSkipped, method);
		}

		return result;

	}

	public static native long callStaticLongMethodNative(String call,
			Object... callArgs);

	public static Object callStaticObjectMethod(boolean canBeSkipped,
			String method, Object... args) {
		Object result = null;
		if (DeviceSettings.state == DeviceSettings.DeviceState.SUPPORTED) {
			result = callStaticObjectMethodNative(method, args);
		} else {
			logUnsupportedCall(canBeSkipped, method);
		}
		return result;
	}

	public static native Object callStaticObjectMethodNative(String call,
			Object... args);

	public static String callStaticStringMethod(boolean canBeSkipped,
			String method, Object... args) {
		String result = null;
		if (DeviceSettings.state == DeviceSettings.DeviceState.SUPPORTED) {
			result = callStaticStringMethodNative(method, args);
		} else {
			logUnsupportedCall(canBeSkipped, method);
		}
		return result;

	}

	public static native String callStaticStringMethodNative(String call,
			Object... callArgs);

	/**
	 * With forceToGLThread set and the caller off the main thread, the call is posted to the main
	 * looper as a NativeCallTask and returns at once. That path skips the device-state check in
	 * this method.
	 */
	public static void callStaticVoidMethod(boolean canBeSkipped,
			boolean forceToGLThread, String method, Object... args) {

		if (forceToGLThread && !GalveraNativeBridge.isMainThread()) {
			new Handler(Looper.getMainLooper()).post(new NativeCallTask(method,
					args, canBeSkipped));
		} else if (DeviceSettings.state == DeviceSettings.DeviceState.SUPPORTED) {
			callStaticVoidMethodNative(method, args);
		} else {
			GalveraNativeBridge.logUnsupportedCall(canBeSkipped, method);
		}

	}

	public static native void callStaticVoidMethodNative(String call,
			Object... callArgs);

	public static void closeSession() {
		Session session = SessionManager.getLatestSession();
		if (session != null) {
			session.close();
		}
		return;
	}

	/**
	 * Needs API 18 or later. It builds a temporary MediaEncoder, runs configure and
	 * evaluateSurface only if initialize(0) succeeds, and releases it. Any exception is swallowed,
	 * so a failure leaves no trace.
	 */
	public static void configureSurface() {
		if (Build.VERSION.SDK_INT >= 18) {
			try {
				MediaEncoder encoder = new MediaEncoder(null);
				if (encoder.initialize(0)) {
					encoder.ready = false;
					encoder.configure();
					encoder.evaluateSurface();
					encoder.release();
				}
			} catch (Exception e) {
				e.toString();
			}
		}
	}

	/**
	 * Reads the store's map directly, without taking the store's monitor that the setters use.
	 */
	public static boolean containsKey(String key) {
		return GalveraNativeBridge.keyValueStore.values.containsKey(key);
	}

	private static boolean isMainThread() {
		return Thread.currentThread()
				.equals(Looper.getMainLooper().getThread()) ? true : false;
	}

	/**
	 * Below API 16 it does nothing. Choreographer.getInstance binds to the calling thread's
	 * looper, so calls from other threads are posted to the main looper to register there.
	 */
	public static void createLink() {
		if (Build.VERSION.SDK_INT < 16) {
		} else if (!GalveraNativeBridge.isMainThread()) {
			new Handler(Looper.getMainLooper())
					.post(new NativeFrameUpdateTask());
		} else {
			GalveraNativeBridge.startFrameCallback();
			return;
		}
	}

	public static void createSurface() {

		if (Build.VERSION.SDK_INT >= 18) {
			// getCurrentSession is dereferenced directly, so a current session must exist before
			// this is called.
			EncoderMuxer muxer = SessionManager.getCurrentSession().encoder;
			if (!(muxer != null) || muxer.tracks == null) {
				return;
			}
			int trackIndex = 0;
			// Creates a surface for each non-null track in index order; null entries are skipped.
			while (trackIndex < muxer.tracks.size()) {
				MediaEncoder track = muxer.tracks.get(trackIndex);
				if ((track != null)) {
					track.createSurface();
				}
				trackIndex = trackIndex + 1;
			}
		}

	}

	/**
	 * All typed getters pass the key and the caller's default to the store and return its result
	 * unchanged.
	 */
	public static boolean getBoolean(String key, boolean defaultVal) {
		return GalveraNativeBridge.keyValueStore.get(key, defaultVal);
	}

	public static boolean[] getBooleanArray(String key, boolean[] defaultVal) {
		return GalveraNativeBridge.keyValueStore.get(key, defaultVal);
	}

	public static ByteBuffer getByteBuffer(String key, ByteBuffer defaultVal) {
		return GalveraNativeBridge.keyValueStore.get(key, defaultVal);
	}

	public static float getFloat(String key, float defaultVal) {
		return GalveraNativeBridge.keyValueStore.get(key, defaultVal);
	}

	public static float[] getFloatArray(String key, float[] defaultVal) {
		return GalveraNativeBridge.keyValueStore.get(key, defaultVal);
	}

	public static int getInt(String key, int defaultVal) {
		return GalveraNativeBridge.keyValueStore.get(key, defaultVal);
	}

	public static int[] getIntArray(String key, int[] defaultVal) {
		return GalveraNativeBridge.keyValueStore.get(key, defaultVal);
	}

	public static long getLong(String key, long defaultVal) {
		return GalveraNativeBridge.keyValueStore.get(key, defaultVal);
	}

	public static long[] getLongArray(String key, long[] defaultVal) {
		return GalveraNativeBridge.keyValueStore.get(key, defaultVal);
	}

	/**
	 * Returns the store's own values map rather than a copy, so changes through it affect every
	 * getter.
	 */
	public static Map<String, Object> getMap() {
		return GalveraNativeBridge.keyValueStore.values;
	}

	public static Object getObject(String key, Object object) {
		return GalveraNativeBridge.keyValueStore.getObject(key, object);
	}

	public static Object[] getObjectArray(String key, Object[] objectArr) {
		return GalveraNativeBridge.keyValueStore.get(key, objectArr);
	}

	public static String getString(String key, String defaultVal) {
		return GalveraNativeBridge.keyValueStore.get(key, defaultVal);
	}

	public static String[] getStringArray(String key, String[] defaultVal) {
		return GalveraNativeBridge.keyValueStore.get(key, defaultVal);
	}

	/**
	 * Registers at most once: while choreographer is non-null, later calls do nothing until
	 * stopFrameCallback clears it.
	 */
	static void startFrameCallback() {

		GalveraNativeBridge.lock.lock();
		if (GalveraNativeBridge.choreographer != null) {
		} else {
			GalveraNativeBridge.choreographer = Choreographer.getInstance();
			if (GalveraNativeBridge.choreographer == null) {
			} else {
				GalveraNativeBridge.frameCallback = new FrameCallbackHandler();
				GalveraNativeBridge.choreographer
						.postFrameCallback(GalveraNativeBridge.frameCallback);
			}

		}

		GalveraNativeBridge.lock.unlock();
		return;
	}

	/**
	 * Clearing choreographer even when it was already null lets the next startFrameCallback
	 * register a fresh callback.
	 */
	static void stopFrameCallback() {

		GalveraNativeBridge.lock.lock();
		if (GalveraNativeBridge.choreographer != null) {
			GalveraNativeBridge.choreographer
					.removeFrameCallback(GalveraNativeBridge.frameCallback);
		}

		GalveraNativeBridge.choreographer = null;
		GalveraNativeBridge.lock.unlock();
		return;
	}

	public static boolean isReadyForRecording() {
		boolean ready = false;
		if (GalveraNativeBridge.recordingReadyState == 1) {
			ready = true;
		}
		return ready;
	}

	/**
	 * Queues a frame written into the buffer from nextFrame for the same track. It returns early
	 * unless recording is ready, the muxer is running, the track has not signalled end of stream
	 * and an input index is held. Everything after the first end-of-stream checks runs under
	 * muxer.lock.
	 */
	public static void markFrame(int index, long deltaTime, int size) {
		if (GalveraNativeBridge.recordingReadyState == 1) {
			EncoderMuxer muxer = SessionManager.getCurrentSession().encoder;
			if (muxer != null && muxer.running) {
				MediaEncoder track = muxer.tracks.get(index);
				if (track != null && track.eosSignaled) {
					return;
				}
				if (track != null) {
					synchronized (muxer.lock) {
						if (track.getInputIndex() < 0) {
							return;
						}
						int flag = 0;
						// When maxBlockTimeUs is positive and the track's timestamp span exceeds
						// it, this frame carries END_OF_STREAM and "muxer-changing" is set in the
						// store. Example: limit 60000000, first 0, last 60000001 ends the block; a
						// limit of 0 never does.
						if ((muxer.maxBlockTimeUs > 0)
								&& (track.lastTimestamp - track.firstTimestamp > muxer.maxBlockTimeUs)
								&& !track.eosSignaled) {
							GalveraNativeBridge.setBoolean(
									"muxer-changing", true);
							flag = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
						}

						// The first frame of a track fixes the timestamp offset
						if (track.lastTimestamp == -1L) {
							// Both branches leave timestampOffset equal to the first deltaTime.
							// Example: a first deltaTime of 5000000 is queued at 0, and a later
							// 5033333 is queued at 33333.
							if (track.timestampOffset == 0L) {
								track.timestampOffset += deltaTime;
							} else {
								track.timestampOffset = track.timestampOffset
										+ (deltaTime - track.timestampOffset);
							}
						}
						deltaTime -= track.timestampOffset;
						track.queueInput(track.getInputIndex(), size, deltaTime,
								flag);
						// Reset after every queue; the getInputIndex() < 0 check above makes later
						// calls return early while no index is held.
						track.inputIndex = -1;
						// Once set, eosSignaled makes every later markFrame for this track return
						// before taking the lock.
						if (flag == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
							track.eosSignaled = true;
						}

					}
				}
			}
		}

	}

	public static native void markFrameNative(long timestamp);

	/**
	 * Returns the input buffer for a track only when recording is ready, the muxer is running and
	 * not changing, and the track exists and is not flushed. Otherwise it returns null, and the
	 * caller gets no buffer to write into.
	 */
	public static ByteBuffer nextFrame(int index) {
		if (GalveraNativeBridge.recordingReadyState == 1) {
			EncoderMuxer muxer = SessionManager.getCurrentSession().encoder;
			if (muxer == null || !muxer.running) {
			} else {
				MediaEncoder track = muxer.tracks.get(index);
				if (!muxer.muxerChanging && track != null && !track.flushed) {
					return track.getInputBuffer();
				}

			}
		}

		return null;
	}

	/**
	 * The state is stored before being forwarded, so isReadyForRecording already reflects it when
	 * sendOrDefer runs.
	 */
	public static void onGalveraReadyForRecording(int readyState) {
		GalveraNativeBridge.recordingReadyState = readyState;
		GalveraActivityTracker.sendOrDefer(readyState);
	}

	public static void onGalveraRecordingStarted() {
		Session session;
		session = SessionManager.getCurrentSession();
		if (session != null) {
			// An EncoderMuxer is created only when none exists for this session index, so a
			// restart reuses the existing muxer and its settings.
			if (EncoderMuxer.getSession(session.index) == null) {
				if (EncoderMuxer.createSession(session.index)) {
					session.encoder = EncoderMuxer
							.getSession(session.index);
					if ((session.encoder) != null) {
						// Together with the next check, this always leaves pathProvider pointing
						// at this session, whatever it held before.
						if (session.encoder.pathProvider != null) {
							session.encoder.pathProvider = null;
						}
						if (session != null) {
							if (session.encoder.pathProvider == null) {
								session.encoder.pathProvider = session;
							}
						}

						session.encoder.setListener(session);
						// Both limits default to 0 when the keys are absent. A 0 block time turns
						// off the end-of-stream split in markFrame.
						session.encoder.maxBlockTimeUs = GalveraNativeBridge
								.getLong("continuous-max-record-block-time", 0);
						session.encoder.maxItems = GalveraNativeBridge.getInt(
								"continuous-max-items-per-session", 0);

					}
				}

			}

			// Recording starts only from OPEN or STOPPED; any other state just logs its name and
			// returns.
			if (session.state == Session.ClipState.OPEN
					|| session.state == Session.ClipState.STOPPED) {
				if ((session.encoder) == null) {
					GalveraLog.error("Encoder is NULL");
				} else {
					EncoderMuxer muxer = session.encoder;
					muxer.clipType = ClipType.SCREEN;
					muxer.initTracks();
					// The encoding loop and its thread are created and started only once per
					// muxer; later starts reuse the running loop.
					if (muxer.loop == null) {
						muxer.loop = muxer.new EncodingLoop(muxer);
						if (muxer.thread == null) {
							muxer.thread = new Thread(muxer.loop);
						}
						muxer.loop.state = EncoderMuxer.Phase.PHASE_RUNNING;
						muxer.thread.start();
					}
					// These two flags are what nextFrame and markFrame check, so they are set only
					// after the tracks and loop are ready.
					muxer.muxerChanging = false;
					muxer.running = true;
					session.state = Session.ClipState.RECORDING;
				}
			} else {
				GalveraLog
						.info(("Can\'t start recording while session status is " + session.state
								.name().toLowerCase()));
			}

		}
		return;
	}

	public static void onGalveraRecordingStopped() {
		Session session;
		session = SessionManager.getCurrentSession();
		if (session != null) {
			// Calls stopRecording only from RECORDING; in any other state the call has no effect.
			if (session.state == Session.ClipState.RECORDING) {
				session.stopRecording();
			}
		}

		return;
	}

	public static void onGalveraThumbnailReadyAtTextureId(int textureId,
			int portrait) {
		// Off the main thread the event is posted to the main looper, so THUMBNAIL_READY is always
		// dispatched on the main thread.
		if (!GalveraNativeBridge.isMainThread()) {
			new Handler(Looper.getMainLooper()).post(new EventDispatchTask(
					textureId, portrait));
		} else {
			GalveraActivityTracker.dispatchEvent(
					GalveraActivityTracker.EventType.THUMBNAIL_READY, Integer.valueOf(textureId),
					Integer.valueOf(portrait));
		}

	}

	public static void openSession() {
		SessionManager.openSession();
		return;
	}

	public static void releaseLink() {
		// Mirrors createLink: nothing below API 16, and unregistration is posted to the main
		// thread when called elsewhere.
		if (Build.VERSION.SDK_INT < 16) {
		} else if (!GalveraNativeBridge.isMainThread()) {
			new Handler(Looper.getMainLooper()).post(new StopFrameCallbackTask());
		} else {
			GalveraNativeBridge.stopFrameCallback();
			return;
		}

	}

	public static void releaseSurface() {

		if (Build.VERSION.SDK_INT >= 18) {
			// eglGetCurrentContext returns the calling thread's context, so this must run on the
			// thread whose context owns the EglCore.
			EGLContext context = EGL14.eglGetCurrentContext();
			if (EglCore.forContext(context) != null) {
				EglCore.destroy(context);
			}
		}

	}

	/**
	 * Any exception from the map is swallowed, and removal does not lock the store the way the
	 * setters do.
	 */
	public static void removeKey(String key) {
		try {
			if (GalveraNativeBridge.keyValueStore.values.containsKey(key)) {
				GalveraNativeBridge.keyValueStore.values.remove(key);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Setters lock on the store. Array, buffer and object setters ignore null, but setString
	 * passes a null value on to put.
	 */
	public static void setBoolean(String key, boolean value) {
		synchronized (GalveraNativeBridge.keyValueStore) {
			GalveraNativeBridge.keyValueStore.put(key, new Boolean(value));
		}
	}

	public static void setBooleanArray(String key, boolean[] value) {
		if (value != null) {
			synchronized (GalveraNativeBridge.keyValueStore) {
				GalveraNativeBridge.keyValueStore.put(key, value);
			}
		}
	}

	public static void setByteBuffer(String key, ByteBuffer buffer) {
		if (buffer != null) {
			synchronized (GalveraNativeBridge.keyValueStore) {
				GalveraNativeBridge.keyValueStore.put(key, buffer);
			}
		}
	}

	public static void setFloat(String key, float value) {
		synchronized (GalveraNativeBridge.keyValueStore) {
			GalveraNativeBridge.keyValueStore.put(key, new Float(value));
		}
	}

	public static void setFloatArray(String key, float[] value) {
		if (value != null) {
			synchronized (GalveraNativeBridge.keyValueStore) {
				GalveraNativeBridge.keyValueStore.put(key, value);
			}
		}
	}

	public static void setInt(String key, int value) {
		synchronized (GalveraNativeBridge.keyValueStore) {
			GalveraNativeBridge.keyValueStore.put(key, new Integer(value));
		}
	}

	public static void setIntArray(String key, int[] value) {
		if (value != null) {
			synchronized (GalveraNativeBridge.keyValueStore) {
				GalveraNativeBridge.keyValueStore.put(key, value);
			}
		}
	}

	public static void setLong(String key, long value) {
		synchronized (GalveraNativeBridge.keyValueStore) {
			GalveraNativeBridge.keyValueStore.put(key, new Long(value));
		}
	}

	public static void setLongArray(String key, long[] value) {
		if (value != null) {
			synchronized (GalveraNativeBridge.keyValueStore) {
				GalveraNativeBridge.keyValueStore.put(key, value);
			}
		}
	}

	public static void setObject(String key, Object object) {
		if (object != null) {
			synchronized (GalveraNativeBridge.keyValueStore) {
				GalveraNativeBridge.keyValueStore.put(key, object);
			}
		}
	}

	public static void setObjectArray(String key, Object[] objectArr) {
		if (objectArr != null) {
			synchronized (GalveraNativeBridge.keyValueStore) {
				GalveraNativeBridge.keyValueStore.put(key, objectArr);
			}
		}
	}

	public static void setString(String key, String value) {
		synchronized (GalveraNativeBridge.keyValueStore) {
			GalveraNativeBridge.keyValueStore.put(key, value);
		}
	}

	public static void setStringArray(String key, String[] objectArr) {
		if (objectArr != null) {
			synchronized (GalveraNativeBridge.keyValueStore) {
				GalveraNativeBridge.keyValueStore.put(key, objectArr);
			}
		}
	}

	/**
	 * Forwards the change to native code in SUPPORTED or QUERYING, then calls each non-null
	 * listener in list order on the caller's thread. It does not write the value into the store.
	 */
	public static void storeKeyChangedEvent(String key, Object value) {
		Iterator<KeyChangeListener> iterator;
		if (((DeviceSettings.state == DeviceSettings.DeviceState.SUPPORTED)
				|| (DeviceSettings.state == DeviceSettings.DeviceState.QUERYING))) {
			GalveraNativeBridge.storeKeyChangedEventNative(key, value);
		}

		if (GalveraNativeBridge.keyChangeListeners != null) {

			KeyChangeListener listener;
			iterator = GalveraNativeBridge.keyChangeListeners.iterator();
			do {
				if (!iterator.hasNext()) {
					break;
				}

				listener = iterator.next();
				if (listener == null) {
					continue;
				}

				listener.onKeyChanged(key, value);
			} while (true);

		}
	}

	public static native void storeKeyChangedEventNative(String key,
			Object value);

	/**
	 * Callback receiving each key and value passed to storeKeyChangedEvent.
	 */
	public interface KeyChangeListener {
		public void onKeyChanged(String key, Object value);
	}
}
