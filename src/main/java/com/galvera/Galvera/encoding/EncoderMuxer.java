/*
 * Keeps one encoder-and-muxer object per session id in a static map and runs a loop that drains up
 * to two media encoders into a muxer file. initTracks builds the encoders, a thread runs an
 * EncodingLoop, and run configures and starts the tracks, opens a muxer on a path from the
 * session, then polls both encoders every few milliseconds. Output-format events add tracks to the
 * muxer, which is started once every track is added, and samples are written only after that
 * start. Setting the loop state to stopping, or a rollover when maxBlockTimeUs is set, drives the
 * stop or restart sequence under lock.
 */
package com.galvera.Galvera.encoding;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.SparseArray;

import com.galvera.Galvera.core.session.ClipType;
import com.galvera.Galvera.core.session.Session;
import com.galvera.Galvera.communication.EncodingResultListener;
import com.galvera.Galvera.communication.GalveraNativeBridge;
import com.galvera.Galvera.device.GalveraLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

public final class EncoderMuxer {

	private EncoderMuxer(int sessionId) {
		this.sessionId = sessionId;
	}

	private static SparseArray<EncoderMuxer> instances = null;
	public int sessionId = -1;
	public ClipType clipType = null;
	/**
	 * Cleared by the loop on PHASE_STOPPING; once false and neither encoder returns output, the
	 * loop stops tracks and muxer and exits.
	 */
	public boolean running = false;
	/**
	 * True only after onFormatChanged has added every track and the reflective start call
	 * succeeded; drainEncoder writes samples only while it is set.
	 */
	private boolean muxerStarted = false;
	/**
	 * Held by the loop while it decides whether to stop or roll over the muxer.
	 */
	public Object lock = new Object();
	/**
	 * Set by the loop when maxBlockTimeUs is positive and every track is flushed; the next pass
	 * under lock reopens encoders and muxer on a new path.
	 */
	public boolean muxerChanging = false;
	private MuxerWrapper muxer = null;
	private String outputPath = null;
	public SparseArray<MediaEncoder> tracks = null;
	private EncodingResultListener listener = null;
	public Session pathProvider = null;
	/**
	 * When zero, flushed tracks never trigger a rollover.
	 */
	public long maxBlockTimeUs = 0L;
	/**
	 * Passed to the session when it picks each new output path.
	 */
	public int maxItems = 0;
	public EncodingLoop loop = null;
	public Thread thread = null;

	/**
	 * The loop starts in PHASE_RUNNING. Setting PHASE_STOPPING makes the loop clear running, flush the
	 * tracks and then wind down.
	 */
	public static final class Phase {
		protected Phase() {
		}

		public static final int PHASE_FIRST = 1;
		public static final int PHASE_RUNNING = 2;
		public static final int PHASE_STOPPING = 3;

		private static final int[] PHASE_VALUES = {
			PHASE_FIRST,
			PHASE_RUNNING,
			PHASE_STOPPING,
		};
	}

	/**
	 * Body of the encoding thread; when run returns it clears the outer thread and loop fields.
	 */
	public final class EncodingLoop implements Runnable {
		public int state = Phase.PHASE_RUNNING;
		private MediaEncoder firstTrack = null;
		private MediaEncoder secondTrack = null;
		private EncoderMuxer owner = null;
		/**
		 * True when the first track did not become ready during prepareEncoder; published to the
		 * native side and used to decide whether the first track is polled.
		 */
		private boolean needsData = false;

		public EncodingLoop(EncoderMuxer sessionOwner) {
			this.owner = sessionOwner;
		}

		/**
		 * Drains up to five times so an output-format event can mark the encoder ready, stopping
		 * early once it is; for example, ready after the third drain leaves needsData false and
		 * skips the last two.
		 */
		private void prepareEncoder(MediaEncoder encoder) {
			if (encoder == null) {
				return;
			}
			int drains = 0;

			// drain a few times so the encoder can report its output format
			while (drains < 5) {
				drainEncoder(encoder);
				if (encoder.ready) {
					needsData = false;
					break;
				}
				drains++;
			}

			if (!encoder.ready) {
				needsData = true;
			} else {
				needsData = false;
			}

			GalveraNativeBridge.setBoolean("codec-needs-data", needsData);
		}

		@Override
		public final void run() {

			// Tracks are looked up by keys 0 and 1; a key whose initialize failed yields null, and
			// that track is skipped throughout.
			firstTrack = tracks.get(0);
			secondTrack = tracks.get(1);
			configureTracks();
			startTracks();
			startMuxer();

			// Only the first track is primed here; the second gets its format through the normal
			// drains below.
			prepareEncoder(firstTrack);

			if (listener != null) {
				listener.onEncodingStarted();
			}

			while(true) {
				int firstResult = -1;
				int secondResult = -1;
				long sleepDuration = 3;

				// a track is skipped while it is not ready and the other one is
				if (firstTrack != null && ((secondTrack != null && firstTrack.ready == false && needsData == true && secondTrack.ready == false) != true)) {
					firstResult = drainEncoder(firstTrack);
				}

				// The second track is held back only while the first is unready and the second is
				// already ready.
				if (secondTrack != null && ((firstTrack != null && firstTrack.ready == false && secondTrack.ready == true) != true)) {
					secondResult = drainEncoder (secondTrack);
				}

				if (maxBlockTimeUs > 0L) {
					// Counts tracks whose flushed flag was set by an end-of-stream buffer in
					// drainEncoder.
					if (running == true && muxerChanging == false && countFlushedTracks() == getTrackCount()) {
						muxerChanging = true;
						GalveraNativeBridge.setBoolean("muxer-changing", muxerChanging);
					}
				}

				synchronized(lock) {
					// The loop ends only after stopping and once a pass yields no output from
					// either encoder, so data still pending after the flush is written first.
					if (!running && firstResult < 0 && secondResult < 0) {
						stopTracks();
						stopMuxer();
						break;
					}

					// Rolls over to a new file. The encoders are restarted and startMuxer opens
					// a new path (the session keeps at most maxItems files).
					if (muxerChanging) {
						stopTracks();
						stopMuxer();
						configureTracks();
						startTracks();
						startMuxer();
						prepareEncoder(firstTrack);

						muxerChanging = false;
						GalveraNativeBridge.setBoolean("muxer-changing", muxerChanging);
					}
				}

				// sleep longer when neither encoder produced output
				if (firstResult < 0 && secondResult < 0) {
					sleepDuration = 15;
				}

				try {
					Thread.sleep(sleepDuration);
				} catch (InterruptedException e) {
					break;
				}

				// Because running is cleared here, each track is flushed once; the loop then keeps
				// draining until both results are -1.
				if (state == Phase.PHASE_STOPPING) {
					if (running) {
						running = false;
						if(firstTrack != null) { firstTrack.flush(); }
						if(secondTrack != null) { secondTrack.flush(); }
					}
				}
			}

			firstTrack = null;
			secondTrack = null;

			// onEncoded runs after the loop ends, before the thread and loop fields are cleared.
			if (listener != null) {
				listener.onEncoded(owner);
			}

			thread = null;
			loop = null;
		}
	};

	/**
	 * Returns false and leaves the existing instance unchanged when the id is already present.
	 */
	public static boolean createSession(int sessionId) {
		if (instances == null) {
			instances = new SparseArray<EncoderMuxer>();
		}

		if (instances.get(sessionId) == null) {
			instances.put(sessionId, new EncoderMuxer(sessionId));
			return true;
		}

		return false;
	}

	/**
	 * Only drops the map entry; a loop already running for that instance keeps going.
	 */
	public static void removeSession(int sessionId) {
		if (instances == null) {
			return;
		}
		if (instances.get(sessionId) != null) {
			instances.remove(sessionId);
		}
	}

	public static EncoderMuxer getSession(int sessionId) {
		if (instances != null) {
			return instances.get(sessionId);
		}
		return null;
	}

	/**
	 * Clearing ready means each encoder must report its format again and be added to the new
	 * muxer.
	 */
	private void configureTracks() {
		if (tracks == null) {
			return;
		}

		for (int i = 0; i < tracks.size(); i++) {
			MediaEncoder m = tracks.valueAt(i);
			if (m == null) {
				continue;
			}
			m.ready = false;
			m.configure();
		}
	}

	private void startTracks() {
		if (tracks == null) {
			return;
		}

		for (int i = 0; i < tracks.size(); i++) {
			MediaEncoder m = tracks.valueAt(i);
			if (m == null) {
				continue;
			}

			m.start();
		}
	}

	/**
	 * Each encoder is flushed, its codec stopped and inputIndex reset to -1 before release; ready
	 * is cleared so a later configure starts unregistered.
	 */
	private void stopTracks() {
		if (tracks == null) {
			return;
		}

		for (int i = 0; i < tracks.size(); i++) {
			MediaEncoder m = tracks.valueAt(i);
			if (m == null) {
				continue;
			}

			m.ready = false;
			m.flush();
			if(m.codec != null) {
				m.codec.stop();
				m.inputIndex = -1;
			}
			m.release();
		}
	}


	/**
	 * Runs only while tracks is null; creates encoders for types 0 and 1 and keeps only those
	 * whose initialize returns true, so the map may hold one or none.
	 */
	public final void initTracks() {
		if (tracks == null) {
			tracks = new SparseArray<MediaEncoder>(2);

			// one encoder per track type
			MediaEncoder m = null;
			for (int i = 0; i < 2; i++) {
				m = new MediaEncoder(this);
				if (m.initialize(i)) {
					tracks.put(i, m);
				}
			}
		}
	}

	/**
	 * Ready tracks are those already added to the current muxer by onFormatChanged.
	 */
	private int countAddedTracks() {
		if (tracks == null) {
			return 0;
		}

		int addedTracks = 0;

		for (int i = 0; i < tracks.size(); i++) {
			if (tracks.valueAt(i).ready) {
				addedTracks++;
			}
		}

		return addedTracks;
	}

	private int countFlushedTracks() {
		if (tracks == null) {
			return 0;
		}

		int flushedTracks = 0;

		for (int i = 0; i < tracks.size(); i++) {
			if (tracks.valueAt(i).flushed) {
				flushedTracks++;
			}
		}

		return flushedTracks;
	}

	private int getTrackCount() {
		if (tracks == null) {
			return 0;
		}

		return tracks.size();
	}

	/**
	 * Closes any open muxer, asks the session for a fresh output path and creates a muxer there,
	 * with the bundled muxer forced when MPEG-4 video is selected; muxerStarted stays false until
	 * onFormatChanged starts it.
	 */
	private void startMuxer() {
		if (muxer != null) {
			stopMuxer();
		}
		outputPath = pathProvider.getOutputPath(clipType, maxItems);
		muxer = new MuxerWrapper(outputPath);
		if (muxer.createMuxer(CodecInfo.isMpeg4VideoSelected())) {
			muxerStarted = false;
			GalveraNativeBridge.setBoolean("muxer-started", muxerStarted);
		}
	}

	/**
	 * stop is called only if the muxer was started; a failed stop or release deletes the output
	 * file through the session, so a started muxer whose stop returns false is still released and
	 * its file removed.
	 */
	private void stopMuxer() {
		if (muxer != null) {
			boolean abort = false;
			if ((muxerStarted && muxer.stop() == false)) {
				abort = true;
			}
			if (muxer.release() == false) {
				abort = true;
			}
			muxer = null;

			if (abort && outputPath != null) {
				GalveraLog.error("Muxer error, removing " + outputPath);
				pathProvider.removeFile(clipType, outputPath);
			}

			outputPath = null;
			muxerStarted = false;

			GalveraNativeBridge.setBoolean("muxer-started", muxerStarted);
		}
	}

	/**
	 * Replaces any previous listener; passing null clears it.
	 */
	public final void setListener(EncodingResultListener l) {
		if (listener != null) {
			listener = null;
		}

		if (l != null && listener == null) {
			listener = l;
		}
	}

	/**
	 * Dequeues output buffers with a 10 ms timeout until none is available, the codec throws, or
	 * end of stream arrives; returns 1 if at least one data buffer was dequeued, else -1, so
	 * format events alone leave -1.
	 */
	private int drainEncoder(MediaEncoder encoder) {
		int result = -1;
		int bufferIndex = -1;

		while (true) {
			MediaCodec.BufferInfo bufferInfo = encoder.bufferInfo;

			try

			{
				// An exception here ends the drain and keeps the result reached so far.
				bufferIndex = encoder.codec.dequeueOutputBuffer(bufferInfo, 10000);
			} catch (Exception e) {
				break;
			}

			if (bufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
				// no output available yet
				break;
			} else if (bufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				try {
					encoder.outputBuffers = encoder.codec.getOutputBuffers();
				} catch (Exception e) {
					GalveraLog.warning("Weird coded error while setting output buffers.");
				}
			} else if (bufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				// with the custom muxer the format is taken from the codec config buffer instead
				if (!CodecInfo.isMpeg4VideoSelected()) {
					MediaFormat newFormat = encoder.codec.getOutputFormat();
					onFormatChanged(encoder, newFormat);
				}
			} else if (bufferIndex < 0) {
				GalveraLog.warning(encoder.type + ": unexpected result from dequeueOutputBuffer: " + bufferIndex);
			} else {
				ByteBuffer encodedData = null;
				try {
					encodedData = encoder.outputBuffers[bufferIndex];
				} catch (Exception e) {
					GalveraLog.warning("Weird coded error while fetching encoded data");
				}
				if (encodedData == null) {
					// This exception is not caught in run, so it ends the encoding thread.
					throw new RuntimeException(encoder.type + ": encoderOutputBuffer " + bufferIndex + " was null");
				}

				if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
					// the codec config data is only passed on to the custom muxer
					if (CodecInfo.isMpeg4VideoSelected()) {
						MediaFormat toSet = encoder.format;

						// The config bytes are copied into the encoder's format under the key
						// ep-csd, and that format is then used to add the track.
						byte[] bytes = new byte[bufferInfo.size];
						encodedData.get(bytes, 0, bufferInfo.size);
						toSet.setByteBuffer("ep-csd", ByteBuffer.wrap(bytes));

						onFormatChanged(encoder, toSet);
					}
					// Zeroing size keeps config data from being written as a sample.
					bufferInfo.size = 0;
				}

				result = 1;

				if (encoder.type == 0) {
					// remember the first key frame seen while the muxer is running
					if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_SYNC_FRAME && encoder.keyFrameSeen == false) {
						if(this.muxerStarted) {
							encoder.keyFrameSeen = true;
						}
					}
				}

				// Buffers dequeued before the muxer starts are released without being written.
				if (bufferInfo.size != 0 && this.muxerStarted) {
					// adjust the ByteBuffer values to match BufferInfo
					encodedData.position(bufferInfo.offset);
					encodedData.limit(bufferInfo.offset + bufferInfo.size);

					if (bufferInfo.presentationTimeUs < 0) {
						bufferInfo.presentationTimeUs = 0;
					}

					long previousTimestamp = encoder.pendingTimestamp;

					// keep the audio timestamps from going backwards
					if (encoder.type == 1) {
						if (bufferInfo.presentationTimeUs < previousTimestamp) {
							// For example, previous 1,000,000 µs and current 990,000 µs gives
							// 1,023,219 µs.
							bufferInfo.presentationTimeUs = previousTimestamp + 23219L;
						}
					}

					encoder.pendingTimestamp = bufferInfo.presentationTimeUs;

					if (muxer.writeSampleMethod == null) {
						try {
							// The lookup is cached on the muxer object, so it runs once per muxer.
							muxer.writeSampleMethod = muxer.muxerInstance.getClass().getMethod("writeSampleData", new Class[] { Integer.TYPE, ByteBuffer.class, MediaCodec.BufferInfo.class });
						} catch (Exception e) {
							// the write is skipped without the method
						}
					}
					Method writeSampleMethod = muxer.writeSampleMethod;

					if (writeSampleMethod != null) {
						String errorName = null;
						try {
							writeSampleMethod.setAccessible(true);
							// trackIndex holds the index that muxer.addTrack returned for this
							// encoder. A failed write is logged and the sample is dropped.
							muxer.writeSampleMethod.invoke(muxer.muxerInstance, encoder.trackIndex, encodedData, bufferInfo);
						} catch (IllegalArgumentException e) {
							errorName = "IllegalArgumentException";
						} catch (IllegalAccessException e) {
							errorName = "IllegalAccessException";
						} catch (InvocationTargetException e) {
							errorName = "InvocationTargetException: " + e.getCause().getMessage();
						}

						if (errorName != null) {
							GalveraLog.error(errorName);
						}
					}
				}

				try
				{
					// Every data buffer is released here, written or not, so the codec can reuse
					// it.
					encoder.codec.releaseOutputBuffer(bufferIndex, false);
				} catch (Exception e) {
					// the buffer could not be released
				}

				// Marking the encoder flushed feeds the rollover check in run.
				if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					result = 1;
					encoder.flushed = true;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Ignored for an encoder already ready, and throws if the muxer has started. Otherwise it adds
	 * the track, stores its index, and starts the muxer through reflection once the ready count
	 * equals the track count.
	 */
	private void onFormatChanged(MediaEncoder encoder, MediaFormat format) {
		if (encoder.ready == true) {
			return;
		}
		if (muxerStarted) {
			throw new RuntimeException(encoder.type + ": format changed after muxer start");
		}

		encoder.format = format;
		encoder.trackIndex = muxer.addTrack(encoder.format);
		encoder.ready = true;

		if (encoder.type == 0) {
			GalveraNativeBridge.setBoolean("codec-initialized", true);
		}

		// the muxer starts once every track has been added
		if (countAddedTracks() == getTrackCount()) {
			if (muxer.startMethod == null) {
				try {
					muxer.startMethod = muxer.muxerInstance.getClass().getMethod("start");
				} catch (Exception e) {
					GalveraLog.warning("Couldn't find method 'start': " + e.getMessage());
				}
			}
			Method startMethod = muxer.startMethod;
			String errorName = null;

			if (startMethod != null) {
				try {
					startMethod.setAccessible(true);
					muxer.startMethod.invoke(muxer.muxerInstance);
				} catch (IllegalArgumentException e) {
					errorName = "IllegalArgumentException: " + e.getCause().getMessage();
				} catch (IllegalAccessException e) {
					errorName = "IllegalAccessException" + e.getCause().getMessage();
				} catch (InvocationTargetException e) {
					errorName = "InvocationTargetException: " + e.getCause().getMessage();
				}

				if (errorName != null) {
					GalveraLog.error(errorName);
				}
			}

			// If start was missing or failed, muxerStarted stays false and no sample is written to
			// this muxer.
			muxerStarted = startMethod != null && errorName == null;
			GalveraNativeBridge.setBoolean("muxer-started", muxerStarted);
		}
	}
}
