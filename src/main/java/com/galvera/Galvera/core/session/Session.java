/*
 * Tracks one recording: clip file lists per type, state, metadata and its upload session, saved as
 * session.json in a per-session directory. The encoder asks getOutputPath for new paths and calls
 * onEncodingStarted and onEncoded, while an upload observer moves state between UPLOADING and
 * STOPPED; both save and fire SessionManager events. getFilePath merges several files of one type
 * on a worker thread and delivers the result through SessionManager.post. Methods touching clips
 * synchronize on the session, and merges also queue on a separate lock.
 */
package com.galvera.Galvera.core.session;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaMuxer;
import android.os.Build;

import com.galvera.Galvera.communication.EncodingResultListener;
import com.galvera.Galvera.communication.UploadItem;
import com.galvera.Galvera.communication.UploadObserver;
import com.galvera.Galvera.communication.UploadSession;
import com.galvera.Galvera.communication.UploadSessions;
import com.galvera.Galvera.core.FileUtils;
import com.galvera.Galvera.device.GalveraLog;
import com.galvera.Galvera.encoding.EncoderMuxer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * One recording: its clip files per ClipType, state, metadata and upload. It is the encoder's
 * path provider and result listener, and is saved as session.json in its own directory.
 */
public final class Session implements EncodingResultListener {

	public enum ClipState {
		OPEN, RECORDING, STOPPED, UPLOADING
	}

	/**
	 * A process-wide counter, so index starts again at 1 after each launch and is never written to
	 * session.json.
	 */
	private static int nextIndex = 1;

	public final String id;
	/** Key of this session's EncoderMuxer; valid in this process only. */
	public final int index;
	public final long created;
	public ClipState state = ClipState.OPEN;
	public EncoderMuxer encoder = null;
	public UploadSession uploadSession;
	/**
	 * Each list keeps creation order: index 0 is the oldest file, which getOutputPath trims first
	 * and a merge result replaces.
	 */
	public final HashMap<ClipType, ArrayList<String>> clips = new HashMap<ClipType, ArrayList<String>>();
	public JSONObject metadata = new JSONObject();
	public JSONObject developerMetadata = new JSONObject();
	public boolean persist = false;
	/**
	 * Kept apart from the session monitor so that a long join does not block getFile or toJson.
	 */
	private final Object mergeLock = new Object();

	private Session(String id, long created) {
		this.id = id;
		this.created = created;
		// Locks the class because nextIndex is static and sessions may be built on several
		// threads.
		synchronized (Session.class) {
			this.index = nextIndex++;
		}
		// Every session, new or restored, gets its own upload session with the observer attached
		// before any restore.
		uploadSession = UploadSessions.createSession(this);
		uploadSession.addListener(new UploadStateObserver());
	}

	Session() {
		this(UUID.randomUUID().toString(), System.currentTimeMillis());
	}

	static Session fromJson(JSONObject json) throws JSONException {
		// A missing "created" becomes 0 through optLong, while a missing "id" throws
		// JSONException.
		Session s = new Session(json.getString("id"), json.optLong("created"));
		// An unknown state name, or an unknown clip key below, makes valueOf throw
		// IllegalArgumentException, which is not a JSONException.
		s.state = ClipState.valueOf(json.optString("state", ClipState.STOPPED.name()));
		// nothing records or uploads right after a restart
		if (s.state == ClipState.RECORDING || s.state == ClipState.UPLOADING) {
			s.state = ClipState.STOPPED;
		}
		s.persist = json.optBoolean("persist");
		if (json.optJSONObject("client_metadata") != null) {
			s.metadata = json.getJSONObject("client_metadata");
		}
		if (json.optJSONObject("developer_metadata") != null) {
			s.developerMetadata = json.getJSONObject("developer_metadata");
		}
		JSONObject clipsJson = json.optJSONObject("clips");
		if (clipsJson != null) {
			for (Iterator<String> keys = clipsJson.keys(); keys.hasNext();) {
				String key = keys.next();
				JSONArray paths = clipsJson.getJSONArray(key);
				ArrayList<String> files = new ArrayList<String>();
				for (int i = 0; i < paths.length(); i++) {
					files.add(paths.getString(i));
				}
				s.clips.put(ClipType.valueOf(key), files);
			}
		}
		if (json.optJSONObject("upload_session") != null) {
			// Restored after construction, so the observer is already attached while the upload
			// state is loaded.
			s.uploadSession.restoreFromJson(json.getJSONObject("upload_session"));
		}
		return s;
	}

	public final synchronized JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id).put("created", created).put("state", state.name()).put("persist", persist);
			json.put("client_metadata", metadata).put("developer_metadata", developerMetadata);
			JSONObject clipsJson = new JSONObject();
			for (Map.Entry<ClipType, ArrayList<String>> entry : clips.entrySet()) {
				clipsJson.put(entry.getKey().name(), new JSONArray(entry.getValue()));
			}
			json.put("clips", clipsJson);
			json.put("upload_session", uploadSession.toJson());
		} catch (JSONException e) {
		}
		// A JSONException keeps the keys put so far; the object is returned either way.
		return json;
	}

	public final void save() {
		// Rewrites the whole file each time; toJson runs under the session lock, the write itself
		// does not.
		FileUtils.writeFile(getDirectory() + "/session.json", toJson().toString());
	}

	final String getDirectory() {
		// Named by id rather than index, so the directory is found again after a restart.
		return SessionManager.getDirectory() + "/" + id;
	}

	/** The backing list of the type's files; an empty unattached list when there are none. */
	public final synchronized ArrayList<String> getFiles(ClipType type) {
		ArrayList<String> files = clips.get(type);
		// The empty list is not stored, so adding to it registers nothing; getFile is the way to
		// add a file.
		return files != null ? files : new ArrayList<String>();
	}

	/** Allocates a new path for the type and appends it to the type's files. */
	public final synchronized String getFile(ClipType type) {
		String path = newPath(type);
		ArrayList<String> files = clips.get(type);
		if (files == null) {
			clips.put(type, files = new ArrayList<String>());
		}
		files.add(path);
		return path;
	}

	private synchronized String newPath(ClipType type) {
		File dir = new File(getDirectory());
		dir.mkdirs();
		File file;
		// Picks the lowest free number: with 0_screen.mp4 on disk and 1_screen.mp4 listed but not
		// yet written, the next path is 2_screen.mp4. Checking the list as well as the disk keeps
		// a path already handed to an encoder from being handed out again.
		int n = 0;
		do {
			file = new File(dir, (n++) + "_" + type.identifier);
		} while (file.exists() || getFiles(type).contains(file.getPath()));
		return file.getPath();
	}

	public final synchronized ClipType getMainClipType() {
		// A trimmed screen clip is preferred over the raw one; null when neither exists.
		if (getFiles(ClipType.SCREEN_TRIMMED).size() > 0) {
			return ClipType.SCREEN_TRIMMED;
		}
		return getFiles(ClipType.SCREEN).size() > 0 ? ClipType.SCREEN : null;
	}

	/**
	 * Path of the encoder's next output file. With maxItems > 0 (continuous recording) only the
	 * newest maxItems files of the type are kept.
	 */
	public final synchronized String getOutputPath(ClipType type, int maxItems) {
		String path = getFile(type);
		ArrayList<String> files = clips.get(type);
		// The new path is added first, so it counts: with maxItems 3, files a, b, c and new d, a
		// is deleted and b, c, d remain; maxItems 0 keeps every file.
		while (maxItems > 0 && files.size() > maxItems) {
			new File(files.remove(0)).delete();
		}
		return path;
	}

	public final synchronized void removeFile(ClipType type, String path) {
		getFiles(type).remove(path);
		// The file is deleted from disk even when it was not in the list.
		new File(path).delete();
	}

	/** Called by the encoding loop once codecs and muxer run: the recording has started. */
	@Override
	public final void onEncodingStarted() {
		state = ClipState.RECORDING;
		SessionManager.fire(SessionManager.RECORDING_STARTED, this);
		SessionManager.fire(SessionManager.UPDATE, this);
	}

	/** Called by the encoding loop after the muxer is finalised. */
	@Override
	public final void onEncoded(EncoderMuxer muxer) {
		synchronized (this) {
			// Without a muxer or a clip type, the screen list is the one cleaned.
			ClipType type = muxer != null && muxer.clipType != null ? muxer.clipType : ClipType.SCREEN;
			ArrayList<String> files = getFiles(type);
			// a muxer that never received a sample leaves an empty file
			for (int i = files.size() - 1; i >= 0; i--) {
				// The loop runs from the end, so a removal never shifts an entry still to be
				// checked.
				if (new File(files.get(i)).length() == 0) {
					new File(files.remove(i)).delete();
				}
			}
			state = ClipState.STOPPED;
		}
		// Saving and events run outside the lock, so listeners that call back into the session do
		// not run under its monitor.
		save();
		SessionManager.fire(SessionManager.RECORDING_STOPPED, this);
		SessionManager.fire(SessionManager.UPDATE, this);
	}

	/** Ends the encoding loop; it flushes the encoders, finalises the file and calls onEncoded. */
	public final void stopRecording() {
		EncoderMuxer.EncodingLoop loop = encoder != null ? encoder.loop : null;
		if (loop != null) {
			// Only sets the loop's phase; the encoding thread does the stopping later, so state is
			// still RECORDING when this returns.
			loop.state = EncoderMuxer.Phase.PHASE_STOPPING;
		} else {
			// With no running loop the session is finished at once, and a null encoder counts as a
			// screen clip.
			onEncoded(encoder);
		}
	}

	public final void close() {
		if (state == ClipState.RECORDING) {
			// Stopping a running loop is asynchronous, so onEncoded may run and save again after
			// close has returned.
			stopRecording();
		}
		// Drops the encoder registered under this process-only index.
		EncoderMuxer.removeSession(index);
		save();
		SessionManager.onClosed(this);
	}

	/**
	 * Delivers the single file of the type on the main thread; several files (continuous or
	 * repeated recording) are first joined into one.
	 */
	public final void getFilePath(final ClipType type, final SessionMergeListener listener) {
		// One new thread per call; the listener always gets exactly one of onFileReady or
		// onFileError, through SessionManager.post.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path = null;
				Exception error = null;
				try {
					// one merge at a time, so a second caller gets the merged file
					synchronized (mergeLock) {
						path = mergeFiles(type);
					}
				} catch (Exception e) {
					error = e;
				}
				final String result = path;
				final Exception failure = error;
				SessionManager.post(new Runnable() {
					@Override
					public void run() {
						if (failure != null) {
							listener.onFileError(type, failure);
						} else {
							listener.onFileReady(type, result);
						}
					}
				});
			}
		}).start();
	}

	private String mergeFiles(ClipType type) throws Exception {
		ArrayList<String> files;
		String out;
		synchronized (this) {
			// Only a SCREEN request is refused while recording; other types can still be merged.
			if (state == ClipState.RECORDING && type == ClipType.SCREEN) {
				throw new IllegalStateException("Session " + id + " is still recording");
			}
			// Copied under the lock so the join works on a fixed list while new files may still be
			// added.
			files = new ArrayList<String>(getFiles(type));
			if (files.isEmpty()) {
				throw new IllegalStateException("Session " + id + " has no " + type.name() + " file");
			}
			// Thumbnails are never merged; the oldest one is returned.
			if (files.size() == 1 || type == ClipType.THUMBNAIL) {
				return files.get(0);
			}
			// The output path is chosen under the lock but joins the list only after the join
			// succeeds.
			out = newPath(type);
		}
		if (Build.VERSION.SDK_INT < 18) {
			throw new UnsupportedOperationException("Merging needs API 18");
		}
		GalveraLog.info("Merging " + files.size() + " " + type.name() + " files of session " + id);
		try {
			join(files, out);
		} catch (Exception e) {
			// A failed join deletes the partial output and leaves the source list as it was.
			new File(out).delete();
			throw e;
		}
		synchronized (this) {
			ArrayList<String> list = clips.get(type);
			// Only the merged files are replaced: with a and b merged and c added during the join,
			// the list becomes out, c.
			list.removeAll(files);
			list.add(0, out);
		}
		// The sources are deleted only after the list no longer names them.
		for (String file : files) {
			new File(file).delete();
		}
		save();
		return out;
	}

	/** Appends the samples of every file to one mp4, shifting each file after the previous one. */
	private static void join(ArrayList<String> files, String out) throws Exception {
		// The track layout comes from the first file; tracks of later files are matched by
		// position, and tracks beyond the first file's count are skipped.
		MediaMuxer muxer = new MediaMuxer(out, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		// A single reusable direct buffer of 1 << 20 bytes (1 MiB) holds each sample in turn.
		ByteBuffer buffer = ByteBuffer.allocateDirect(1 << 20);
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		int[] tracks = null;
		long offset = 0;
		try {
			for (String file : files) {
				MediaExtractor extractor = new MediaExtractor();
				try {
					extractor.setDataSource(file);
					int count = extractor.getTrackCount();
					if (tracks == null) {
						tracks = new int[count];
						for (int i = 0; i < count; i++) {
							tracks[i] = muxer.addTrack(extractor.getTrackFormat(i));
						}
						muxer.start();
					}
					long end = offset;
					// one track at a time; each track only needs increasing timestamps
					for (int i = 0; i < count && i < tracks.length; i++) {
						extractor.selectTrack(i);
						// Each track is rewound to its start before it is read, because only one
						// track is selected at a time.
						extractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
						while ((info.size = extractor.readSampleData(buffer, 0)) >= 0) {
							info.offset = 0;
							// Example: when the first file's last sample is at 2,000,000 us,
							// offset becomes 2,033,333, and the second file's sample at 0 is
							// written at 2,033,333.
							info.presentationTimeUs = offset + extractor.getSampleTime();
							info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
									? MediaCodec.BUFFER_FLAG_SYNC_FRAME : 0;
							muxer.writeSampleData(tracks[i], buffer, info);
							// end follows the latest timestamp over all tracks of the file, so the
							// next file starts after its longest track.
							end = Math.max(end, info.presentationTimeUs);
							extractor.advance();
						}
						extractor.unselectTrack(i);
					}
					// the next file starts one frame (1/30 s) after this one
					offset = end + 33333;
				} finally {
					extractor.release();
				}
			}
			// stop is reached only when every file has been read without an exception.
			muxer.stop();
		} finally {
			// Released in finally; on failure, deleting the partial output is left to mergeFiles.
			muxer.release();
		}
	}

	/** Keeps state in step with this session's upload and saves its progress. */
	private final class UploadStateObserver implements UploadObserver {
		private void setUploading(boolean uploading) {
			// Every end of an upload, success or failure, returns the state to STOPPED.
			state = uploading ? ClipState.UPLOADING : ClipState.STOPPED;
			save();
			SessionManager.fire(SessionManager.UPDATE, Session.this);
		}

		@Override
		public void onUploadStarted(UploadSession session) {
			setUploading(true);
		}

		@Override
		public void onUploadCompleted(UploadSession session) {
			setUploading(false);
		}

		@Override
		public void onUploadFailed(UploadSession session, Exception exception) {
			setUploading(false);
		}

		@Override
		public void onItemUploadFailed(UploadItem item, Exception exception) {
			setUploading(false);
		}

		@Override
		public void onUploadSessionReceived(UploadSession session) {
			// Saving here keeps the received server session and finished items on disk, so
			// fromJson restores them after a restart.
			save();
		}

		@Override
		public void onItemUploadCompleted(UploadItem item) {
			save();
		}

		/**
		 * Progress is neither saved nor broadcast.
		 */
		@Override
		public void onUploadProgress(UploadSession session) {
		}

		@Override
		public void onItemUploadProgress(UploadItem item) {
		}
	}
}
