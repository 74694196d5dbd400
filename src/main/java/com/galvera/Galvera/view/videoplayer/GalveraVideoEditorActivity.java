/*
 * Activity that loads a recorded session, plays its screen clip in an EditorPlayerView and
 * rewrites clips on a worker thread. onCreate builds the views and asks the session for the screen
 * clip; onFileReady then stores that path and plays the newest trimmed clip or the original. Trim
 * collects source-to-target pairs, sets processing so the buttons are disabled, and copySamples
 * writes each target. onTrimmed, back on the UI thread, reconciles the session's trimmed lists
 * with the outcome. The processing flag and updateButtons keep the controls in step with
 * screenPath, the session and any running trim.
 */
package com.galvera.Galvera.view.videoplayer;

import android.graphics.Color;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.galvera.Galvera.R;
import com.galvera.Galvera.communication.PlayerAnalyticsReporter;
import com.galvera.Galvera.core.session.ClipType;
import com.galvera.Galvera.core.session.Session;
import com.galvera.Galvera.core.session.SessionManager;
import com.galvera.Galvera.core.session.SessionMergeListener;
import com.galvera.Galvera.device.GalveraLog;
import com.galvera.Galvera.view.ActivityNavigator;
import com.galvera.Galvera.view.GalveraActivity;
import com.galvera.Galvera.view.ViewUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Editor for the recorded session in the "sessionId" extra: plays its screen clip, trims it to
 * the trimmer's selection (a SCREEN_TRIMMED clip, which the upload then takes), undoes the trim,
 * and shares through the sharing modal.
 */
public class GalveraVideoEditorActivity extends GalveraActivity implements SessionMergeListener, View.OnClickListener
{
	private EditorPlayerView	editor			= null;
	private View				trimButton;
	private View				undoTrimButton;
	private View				shareButton;
	private View				processingView;
	private Session				session			= null;
	private String				screenPath		= null;
	private boolean				processing		= false;
	/**
	 * The types that undo and onTrimmed clean up; each pairs with a source type in trim,
	 * SCREEN_TRIMMED with the playing clip.
	 */
	private static final ClipType[]	TRIMMED_TYPES	= { ClipType.SCREEN_TRIMMED, ClipType.CAMERA_TRIMMED, ClipType.MICROPHONE_TRIMMED };

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Player above the button bar; the processing view covers both while a trim runs.
		final RelativeLayout root = new RelativeLayout(this);
		root.setBackgroundColor(Color.BLACK);
		final View buttons = getLayoutInflater().inflate(R.layout.galvera_editor_buttons, root, false);
		// A generated id lets the player be placed ABOVE the button bar.
		buttons.setId(ViewUtils.generateViewId());
		final RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		root.addView(buttons, buttonParams);
		this.editor = new EditorPlayerView(this);
		final RelativeLayout.LayoutParams editorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		editorParams.addRule(RelativeLayout.ABOVE, buttons.getId());
		root.addView(this.editor, editorParams);
		this.processingView = getLayoutInflater().inflate(R.layout.galvera_editor_processing, root, false);
		this.processingView.setVisibility(View.GONE);
		// Children draw in order, so the processing view, added last, lies over the player and the
		// buttons.
		root.addView(this.processingView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		setContentView(root);

		this.trimButton = findViewById(R.id.editorTrimButton);
		this.undoTrimButton = findViewById(R.id.editorUndoTrimButton);
		this.shareButton = findViewById(R.id.editorShareButton);
		this.trimButton.setOnClickListener(this);
		this.undoTrimButton.setOnClickListener(this);
		this.shareButton.setOnClickListener(this);
		// Stops commentary recording, which this editor does not offer.
		findViewById(R.id.stopButton).setVisibility(View.GONE);

		// A missing or unknown id leaves session null, which shows the error and keeps trim and
		// share disabled.
		this.session = SessionManager.find(getIntent().getStringExtra("sessionId"));
		if(this.session != null)
		{
			// The clip path comes back through onFileReady or onFileError of this listener.
			this.session.getFilePath(ClipType.SCREEN, this);
			// The facecam and the commentary are shown where the session holds their clips.
			if(!this.session.getFiles(ClipType.CAMERA).isEmpty())
			{
				final View facecam = getLayoutInflater().inflate(R.layout.galvera_video_facecam_editor, root, false);
				((VideoView) facecam.findViewById(R.id.galveraFaceCamVideoPlayer)).setVideoPath(this.session.getFiles(ClipType.CAMERA).get(0));
				// Index 2 puts the facecam after the buttons and the player, so it draws over the
				// player but under the processing view, which moves one place later.
				root.addView(facecam, 2);
			}
			if(!this.session.getFiles(ClipType.MICROPHONE).isEmpty())
			{
				// Also inserted at index 2, so it lands between the player and the facecam, and
				// the processing view stays last.
				root.addView(getLayoutInflater().inflate(R.layout.galvera_video_microphone_editor, root, false), 2);
			}
		}
		else
		{
			GalveraLog.warning("No session " + getIntent().getStringExtra("sessionId"));
			this.editor.showError();
		}
		// Sets the first button states before any clip path is known, so trim starts disabled.
		updateButtons();
		PlayerAnalyticsReporter.trackEditorEvent(this.editor, "openEditor");
	}

	private String getTrimmedPath()
	{
		final ArrayList<String> trimmed = this.session != null ? this.session.getFiles(ClipType.SCREEN_TRIMMED) : new ArrayList<String>();
		// The last entry is the newest trimmed clip; an empty list or no session gives null, which
		// hides undo.
		return trimmed.size() > 0 ? trimmed.get(trimmed.size() - 1) : null;
	}

	private void play(final String path)
	{
		// A false return from setVideoSource is treated like a failed load.
		if(!this.editor.setVideoSource(path, true, 0))
		{
			this.editor.showError();
		}
	}

	private void updateButtons()
	{
		// Trimming copies samples with MediaMuxer, which needs API 18.
		this.trimButton.setVisibility(Build.VERSION.SDK_INT >= 18 ? View.VISIBLE : View.GONE);
		// Trim needs the original screen path from onFileReady and no running trim.
		this.trimButton.setEnabled(this.screenPath != null && !this.processing);
		this.undoTrimButton.setVisibility(getTrimmedPath() != null ? View.VISIBLE : View.GONE);
		this.undoTrimButton.setEnabled(!this.processing);
		this.shareButton.setEnabled(this.session != null && !this.processing);
		// Shown only while a trim runs; onTrimmed hides it again by calling this method.
		this.processingView.setVisibility(this.processing ? View.VISIBLE : View.GONE);
	}

	/** The session's screen clip, on the main thread. A clip trimmed before is played instead. */
	@Override
	public void onFileReady(final ClipType type, final String path)
	{
		// screenPath always keeps the untrimmed clip, so undo can go back to it.
		this.screenPath = path;
		final String trimmed = getTrimmedPath();
		play(trimmed != null ? trimmed : path);
		updateButtons();
	}

	@Override
	public void onFileError(final ClipType type, final Exception exception)
	{
		GalveraLog.warning("Could not get the recording: " + exception);
		this.editor.showError();
	}

	@Override
	public void onClick(final View v)
	{
		// Taps during a trim are ignored as well as the buttons being disabled.
		if(this.processing)
		{
			return;
		}
		if(v == this.trimButton)
		{
			trim();
		}
		else if(v == this.undoTrimButton)
		{
			PlayerAnalyticsReporter.trackEditorEvent(this.editor, "undoTrim");
			for(final ClipType type : TRIMMED_TYPES)
			{
				// Iterates a copy so removeFile cannot disturb the loop over the session's list.
				for(final String path : new ArrayList<String>(this.session.getFiles(type)))
				{
					this.session.removeFile(type, path);
				}
			}
			// Saved so the stored session no longer lists any trimmed clip.
			this.session.save();
			// The handles go back to the full range because the original clip has a different
			// length from the trimmed one.
			this.editor.resetTrim();
			play(this.screenPath);
			updateButtons();
		}
		else if(v == this.shareButton)
		{
			PlayerAnalyticsReporter.trackEditorEvent(this.editor, "shareVideo");
			if(this.editor.isPlaying())
			{
				this.editor.pause();
			}
			// Opened from the sharing modal, this finishes the editor with 50002 back to it.
			ActivityNavigator.openSharingModal(ActivityNavigator.OpenType.NEW_ACTIVITY, null);
		}
	}

	/**
	 * Cuts the playing clip, and the facecam and commentary clips, to the selection on a worker
	 * thread. The new clips replace any earlier trimmed clips, so the session has one of each.
	 */
	private void trim()
	{
		// The source is whatever is playing, so a second trim cuts the earlier trimmed clip and
		// the selection fractions refer to its length.
		final String source = this.editor.getCurrentVideoPath();
		final int duration = this.editor.getDuration();
		// Without a clip or a known duration nothing is started and the session is left as it is.
		if(source == null || duration <= 0)
		{
			return;
		}
		PlayerAnalyticsReporter.trackEditorEvent(this.editor, "trimVideo");
		// Fraction times the millisecond duration, then times 1000 for the extractor's
		// microseconds; e.g. start 0.25 of 8000 ms gives 2000 ms, that is 2,000,000 microseconds.
		final long startUs = (long) (this.editor.getTrimStart() * duration) * 1000L;
		final long endUs = (long) (this.editor.getTrimEnd() * duration) * 1000L;
		// Insertion order keeps the screen pair first, which onTrimmed uses to pick the clip to
		// play.
		final LinkedHashMap<String, String> cuts = new LinkedHashMap<String, String>();
		// The targets from getFile are what onTrimmed later uses to tell the new trimmed entries
		// from older ones.
		cuts.put(source, this.session.getFile(ClipType.SCREEN_TRIMMED));
		addCut(cuts, ClipType.CAMERA, ClipType.CAMERA_TRIMMED);
		addCut(cuts, ClipType.MICROPHONE, ClipType.MICROPHONE_TRIMMED);
		// One progress bar serves all copies, so it climbs again from 0 for each clip.
		final ProgressBar progressBar = (ProgressBar) this.processingView.findViewById(R.id.editorProcessingProgressBar);
		progressBar.setProgress(0);
		if(this.editor.isPlaying())
		{
			this.editor.pause();
		}
		// Set before the worker starts so clicks and button states already treat the trim as
		// running.
		this.processing = true;
		updateButtons();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				boolean done = true;
				for(final Map.Entry<String, String> cut : cuts.entrySet())
				{
					// The && short-circuits: after the first failure the remaining pairs are not
					// copied, and done stays false.
					done = done && copySamples(cut.getKey(), cut.getValue(), startUs, endUs, progressBar);
				}
				final boolean trimmed = done;
				// Session and view changes happen back on the UI thread.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						onTrimmed(cuts, trimmed);
					}
				});
			}
		}).start();
	}

	/** Adds the clip of the type (its trimmed clip when cut before) and a new trimmed path, where the session holds one. */
	private void addCut(final Map<String, String> cuts, final ClipType type, final ClipType trimmedType)
	{
		// A clip cut before is trimmed again, in step with the screen clip, which is also the
		// trimmed one when it plays.
		final ArrayList<String> clips = this.session.getFiles(trimmedType).isEmpty() ? this.session.getFiles(type) : this.session.getFiles(trimmedType);
		if(!clips.isEmpty())
		{
			cuts.put(clips.get(0), this.session.getFile(trimmedType));
		}
	}

	/** A trim keeps only its new clips; a failed one drops them. */
	final void onTrimmed(final Map<String, String> cuts, final boolean trimmed)
	{
		this.processing = false;
		for(final ClipType type : TRIMMED_TYPES)
		{
			for(final String path : new ArrayList<String>(this.session.getFiles(type)))
			{
				// This works in both directions: after success, entries that are not new targets
				// (older trims) are removed; after failure, the new targets are removed. E.g. with
				// old entry A and new target B, success removes A and failure removes B.
				if(cuts.containsValue(path) != trimmed)
				{
					this.session.removeFile(type, path);
				}
			}
		}
		if(trimmed)
		{
			this.session.save();
			this.editor.resetTrim();
			// The first value is the screen target.
			play(cuts.values().iterator().next());
		}
		// Runs after a failure too, hiding the processing view and enabling the buttons again.
		updateButtons();
	}

	/**
	 * Copies the samples between startUs and endUs (from the sync frame before startUs) into a new
	 * mp4, with times starting at 0. The progress bar (0-100) may be set from this thread.
	 */
	static boolean copySamples(final String source, final String target, final long startUs, final long endUs, final ProgressBar progressBar)
	{
		final MediaExtractor extractor = new MediaExtractor();
		MediaMuxer muxer = null;
		try
		{
			extractor.setDataSource(source);
			muxer = new MediaMuxer(target, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			// Maps each extractor track index to its muxer track index; every track is selected
			// and copied.
			final int[] tracks = new int[extractor.getTrackCount()];
			// The sample buffer holds at least 1 MiB, raised to the largest KEY_MAX_INPUT_SIZE any
			// track declares.
			int bufferSize = 1 << 20;
			for(int i = 0; i < tracks.length; i++)
			{
				final MediaFormat format = extractor.getTrackFormat(i);
				extractor.selectTrack(i);
				tracks[i] = muxer.addTrack(format);
				if(format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE))
				{
					bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
				}
			}
			extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
			// base is the time of the first sample after the seek; it becomes time 0 in the
			// output, and the end check still uses the source's absolute times.
			final long base = extractor.getSampleTime();
			final ByteBuffer buffer = ByteBuffer.allocateDirect(bufferSize);
			final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			muxer.start();
			// readSampleData returns a negative size at the end of the stream, which ends the
			// loop; the size goes straight into info.
			while((info.size = extractor.readSampleData(buffer, 0)) >= 0)
			{
				final long time = extractor.getSampleTime();
				// The first sample past endUs on any track ends the copy for all tracks.
				if(time > endUs)
				{
					break;
				}
				// Interleaved samples of other tracks that lie before base are skipped, so no
				// output time is negative.
				if(time >= base)
				{
					info.offset = 0;
					info.presentationTimeUs = time - base;
					// Only the sync-frame flag is carried over to the muxer.
					info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_SYNC_FRAME : 0;
					muxer.writeSampleData(tracks[extractor.getSampleTrackIndex()], buffer, info);
					// Progress is the share of base..endUs already written; e.g. base 1,500,000,
					// endUs 5,500,000 and time 3,500,000 give 50. Math.max keeps the divisor at
					// least 1.
					progressBar.setProgress((int) (100 * info.presentationTimeUs / Math.max(endUs - base, 1)));
				}
				extractor.advance();
			}
			// stop is reached only when every sample up to the end was written without an
			// exception.
			muxer.stop();
			return true;
		}
		catch(final Exception e)
		{
			// Any exception from the extractor or the muxer is logged and turned into false.
			GalveraLog.warning("Could not trim " + source + ": " + e);
			return false;
		}
		finally
		{
			// Both are released on success and on failure; muxer is still null if its constructor
			// threw.
			extractor.release();
			if(muxer != null)
			{
				muxer.release();
			}
		}
	}

	@Override
	protected void onPause()
	{
		if(this.editor.isPlaying())
		{
			this.editor.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		this.editor.release();
		super.onDestroy();
	}
}
