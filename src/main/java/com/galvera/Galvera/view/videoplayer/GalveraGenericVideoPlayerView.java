/*
 * Wraps a VideoView in a black RelativeLayout and turns its MediaPlayer callbacks into PlayerState
 * changes and progress reports for registered VideoPlayerListener components. setVideoSource comes
 * first: it sets the path and moves to INIT. onPrepared then captures the MediaPlayer, hooks the
 * seek and buffering callbacks, and either starts playback or seeks to the stored position.
 * setState notifies listeners of each real state change and starts the periodic progress timer on
 * STARTED, cancelling it on any other state. Control overlays are shown and hidden by runnables
 * posted to the main looper, with a separate timer hiding them 3 seconds after each unlocked show.
 */
package com.galvera.Galvera.view.videoplayer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.galvera.Galvera.core.FileUtils;
import com.galvera.Galvera.device.GalveraLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class GalveraGenericVideoPlayerView extends RelativeLayout implements
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener,
        VideoPlayerHost {
    protected String currentVideoPath;
    /**
     * Every read and write of this list in this class synchronizes on the list itself, so
     * callbacks on other threads don't iterate it while addComponent changes it.
     */
    protected ArrayList<VideoPlayerListener> listeners;
    /**
     * Null until onPrepared stores the player the VideoView hands over; release() releases it only
     * when set.
     */
    protected MediaPlayer mediaPlayer;

    /**
     * Null until initView sets IDLE; setState ignores a call with the current state, so listeners
     * only hear real transitions.
     */
    protected PlayerState state;
    protected VideoView videoView;
    /**
     * Stored by setVideoSource and applied later in onPrepared, once the media is ready to seek.
     */
    protected int startPosition;
    protected boolean autoPlay;
    /**
     * Keyed by component name, so at most one component per name; addComponent replaces an
     * existing one.
     */
    protected HashMap<String, VideoPlayerComponent> components = new HashMap<>();

    /**
     * Tracks whether a show runnable was posted last, so showControls posts ShowControlsRunnable
     * only on the hidden-to-shown transition.
     */
    protected boolean controlsVisible;
    /**
     * Set by showControls(true); while set, hideControls refuses to hide unless controlsPinned is
     * set.
     */
    protected boolean controlsLocked = false;
    /**
     * Milliseconds used as both the first delay and the period of the progress timer.
     */
    protected int updateInterval = 100;

    /**
     * The pending auto-hide task; cancelled whenever controls are shown again or hidden, because a
     * cancelled TimerTask cannot be rescheduled.
     */
    protected TimerTask hideControlsTask;
    /**
     * Progress timer; created in setState on STARTED and cancelled and nulled on any other state
     * or on release.
     */
    protected Timer controlsTimer;
    /**
     * One auto-hide timer (and thread) per player, made on first use and reused for every task.
     */
    private Timer hideControlsTimer;
    /**
     * When true, refreshControls shows controls locked with no auto-hide, and hideControls skips
     * its paused, completed and locked checks.
     */
    public boolean controlsPinned = false;

    public GalveraGenericVideoPlayerView(Context context) {
        super(context);
        listeners = new ArrayList<>();
        startPosition = 0;
        initView();
    }

    public GalveraGenericVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listeners = new ArrayList<>();
        startPosition = 0;
        initView();
    }

    public GalveraGenericVideoPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        listeners = new ArrayList<>();
        startPosition = 0;
        initView();
    }

    /**
     * Fans one progress sample out to every listener under the list lock.
     */
    private void notifyProgress(int position, int duration) {
        synchronized (listeners) {
            for (VideoPlayerListener videoPlayerListener : listeners) {
                videoPlayerListener.onProgress(this, position, duration);
            }
        }
    }

    private void initView() {
        videoView = new VideoView(getContext());
        videoView.setClickable(true);
        // The video fills this layout and is centred in it.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoView.setLayoutParams(layoutParams);
        // Only completion, prepared and error can be set on the VideoView; seek-complete and
        // buffering are hooked onto the MediaPlayer in onPrepared.
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        addView(videoView);
        setBackgroundColor(Color.BLACK);
        // On the video view itself: being clickable, it consumes every tap on the player.
        videoView.setOnTouchListener(new VideoPlayerTouchListener(this));
        videoView.setOnClickListener(new VideoPlayerClickListener(this));
        // Moves from null to IDLE; no listeners exist yet, so this only fixes the starting state.
        setState(PlayerState.IDLE);
    }

    /**
     * Reads the live position and duration from the VideoView; called on seek completion and when
     * playback starts.
     */
    void notifyCurrentProgress() {
        notifyProgress(getCurrentPosition(), getDuration());
    }

    /**
     * Nulling the field lets release and setState call this repeatedly without cancelling a dead
     * timer twice.
     */
    private void cancelUpdateTimer() {
        if (controlsTimer != null) {
            controlsTimer.cancel();
            controlsTimer = null;
        }
    }


    public enum PlayerState {
        IDLE, INIT, PREPARED, BUFFERING, READY, STARTED, PAUSED, ERROR, STOPPED, COMPLETED, RECORDING
    }


    public final VideoPlayerComponent addComponent(VideoPlayerComponent playerComponent) {
        // A component with the same name is fully torn down: it leaves the map and the listener
        // list, is detached, and its view is removed.
        if (components.containsKey(playerComponent.getComponentName())) {
            StringBuilder tStringBuilder = new StringBuilder("Player already contains component with tag ");
            tStringBuilder.append(playerComponent.getComponentName());
            tStringBuilder.append(" removing old one");
            VideoPlayerComponent component = components.get(playerComponent.getComponentName());
            components.remove(component.getComponentName());
            synchronized (listeners) {
                listeners.remove(component);
            }
            component.detach(this);
            View v = component.getContentView();
            if (v != null) {
                removeView(v);
            }
        }
        // Order: player set, attach, register as listener, deliver the current state at once, add
        // the view, then onAttached.
        playerComponent.player = this;
        playerComponent.attach(this);
        components.put(playerComponent.getComponentName(), playerComponent);
        synchronized (listeners) {
            listeners.add(playerComponent);
        }
        playerComponent.onStateChanged(this, state);
        // Added after the video view, so RelativeLayout draws the component's view on top of the
        // video.
        View view = playerComponent.getContentView();
        if (view != null) {
            addView(view);
        }
        playerComponent.onAttached(this);
        return playerComponent;
    }

    public final VideoPlayerComponent getComponent(String name) {
        return components.get(name);
    }

    public final void hideControls() {
        // When not pinned, controls stay up while paused, at completion, or while locked; pinned
        // controls can always be hidden.
        if (!controlsPinned && (state == PlayerState.COMPLETED || state == PlayerState.PAUSED || controlsLocked)) {
            return;
        }
        controlsLocked = false;
        if (hideControlsTask != null) {
            hideControlsTask.cancel();
        }
        // Posting to the main looper lets this be called from a non-UI thread such as a Timer's.
        new Handler(Looper.getMainLooper()).post(new HideControlsRunnable(this, this));
        controlsVisible = false;
    }

    public final void seekTo(int pos) {
        videoView.seekTo(pos);
        synchronized (listeners) {
            for (VideoPlayerListener videoPlayerListener : listeners) {
            }
        }
        // Re-shows the controls and restarts the 3-second auto-hide countdown after the seek.
        refreshControls();
    }

    public final void showControls(boolean locked) {
        // Each call replaces the pending hide, so repeated taps push the hide back: showing at 0 s
        // and again at 2 s hides at 5 s.
        if (hideControlsTask != null) {
            hideControlsTask.cancel();
        }
        if (!locked) {
            // A fresh task is needed each time, since Timer rejects a cancelled or
            // already-scheduled TimerTask.
            hideControlsTask = new HideControlsTask(this);
            if (hideControlsTimer == null) {
                hideControlsTimer = new Timer();
            }
            try {
                // Scheduling can throw, for example if the timer was cancelled; the exception is
                // caught so showing controls still goes ahead.
                hideControlsTimer.schedule(hideControlsTask, 3000L);
            } catch (Exception exception) {
                StringBuilder tStringBuilder = new StringBuilder("ERROR STARTING TIMER: ");
                tStringBuilder.append(exception.getMessage());
                tStringBuilder.append(",  ");
                tStringBuilder.append(exception.getCause());
            }
        } else {
            controlsLocked = true;
        }
        if (!controlsVisible) {
            new Handler(Looper.getMainLooper()).post(new ShowControlsRunnable(this, this));
            controlsVisible = true;
        }
    }

    public final boolean setVideoSource(String url, boolean startPlayback,
                                        int seekToPosition) {
        // autoPlay and startPosition are stored even when url is null and the call returns false.
        autoPlay = startPlayback;
        startPosition = seekToPosition;
        if (url == null) {
            return false;
        }
        try {
            currentVideoPath = url;
            // Accepts any path beginning with "http", which includes https, or an existing local
            // file; anything else returns false and leaves the state unchanged.
            if ((currentVideoPath.startsWith("http"))
                    || (FileUtils.exists(currentVideoPath))) {
                videoView.setVideoPath(currentVideoPath);
                videoView.requestFocus();
                setState(PlayerState.INIT);
                return true;
            }
        } catch (Exception moe) {
            moe.printStackTrace();
            GalveraLog.info("For some reason the device could not play the video");

        }

        return false;
    }

    public final void refreshControls() {
        showControls(controlsPinned);
    }

    public final boolean isPlaying() {
        // Before a source is prepared the VideoView is not queried at all; the lock matches the
        // one release holds while stopping playback.
        if ((state == PlayerState.IDLE) || (state == PlayerState.INIT)) {
            return false;
        }
        synchronized (videoView) {
            return videoView.isPlaying();
        }
    }

    public void pause() {
        videoView.pause();
        setState(PlayerState.PAUSED);
        // Shows the controls; with the state now PAUSED, hideControls leaves them up unless they
        // are pinned.
        refreshControls();
    }

    public void play() {
        videoView.start();
        // Entering STARTED makes setState start the progress timer.
        setState(PlayerState.STARTED);
        refreshControls();
    }

    public final void release() {
        if (videoView != null) {
            synchronized (videoView) {
                videoView.stopPlayback();
            }
            // STOPPED also cancels the progress timer through setState; the extra
            // cancelUpdateTimer below covers a player already in STOPPED or with no VideoView.
            setState(PlayerState.STOPPED);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        cancelUpdateTimer();
    }

    public int getBufferPercentage() {
        return videoView.getBufferPercentage();
    }


    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    public String getCurrentVideoPath() {
        return currentVideoPath;
    }

    public int getDuration() {
        return videoView.getDuration();
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public PlayerState getState() {
        return state;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer player, int percent) {
        synchronized (listeners) {
            for (VideoPlayerListener videoPlayerListener : listeners) {
                // Listeners get the VideoView's buffer percentage rather than the callback's
                // percent argument.
                videoPlayerListener.onBufferingUpdate(this, getBufferPercentage());
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer paramMediaPlayer) {
        // Reports the position as equal to the duration, for example 60000 of 60000 ms, so
        // progress displays reach the end before COMPLETED stops the timer.
        notifyProgress(getDuration(), getDuration());
        setState(PlayerState.COMPLETED);
        refreshControls();
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        synchronized (listeners) {
            for (VideoPlayerListener videoPlayerListener : listeners) {
                videoPlayerListener.onConfigurationChanged();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops playback and timers whenever the view leaves the window, so a removed player
        // doesn't keep playing.
        release();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int errorType,
                           int errorCode) {
        setState(PlayerState.ERROR);
        // Returning true marks the error as handled, so MediaPlayer does not follow it with
        // onCompletion.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        setState(PlayerState.PREPARED);
        if (autoPlay) {
            // With autoplay, a seek happens only for a positive start; without it, the view always
            // seeks, even to 0, so the chosen frame is shown. For example, setVideoSource(url,
            // false, 5000) leaves the player PREPARED at 5000 ms.
            if (startPosition > 0) {
                seekTo(startPosition);
            }
            play();
        } else {
            videoView.seekTo(startPosition);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        synchronized (listeners) {
            for (VideoPlayerListener videoPlayerListener : listeners) {
                videoPlayerListener.onSeekComplete(this);
            }
        }
        // Sends a progress sample right away so position displays jump to the new point without
        // waiting for the next timer tick.
        notifyCurrentProgress();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        synchronized (listeners) {
            for (VideoPlayerListener videoPlayerListener : listeners) {
            }
        }
    }

    protected void setState(PlayerState playerState) {
        // A repeated state is a no-op: listeners hear nothing and the progress timer is neither
        // restarted nor cancelled.
        if (state != playerState) {
            state = playerState;
            synchronized (listeners) {
                for (VideoPlayerListener videoPlayerListener : listeners) {
                    videoPlayerListener.onStateChanged(this, playerState);
                }
            }
            StringBuilder tStringBuilder = new StringBuilder("Videoplayer state changed: ");
            tStringBuilder.append(playerState.name());

            if (playerState == PlayerState.STARTED) {
                if (controlsTimer != null) {
                    controlsTimer.cancel();
                }
                controlsTimer = new Timer();
                TimerTask updateTimerTask = new ProgressUpdateTask(this);
                // Any previous timer is cancelled first. With updateInterval 100, ticks fire at
                // 100, 200, 300 ms and so on, and notifyCurrentProgress covers time 0.
                controlsTimer.schedule(updateTimerTask, updateInterval, updateInterval);
                notifyCurrentProgress();
            } else {
                cancelUpdateTimer();
            }
        }
    }

    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        // Forwards to the VideoView's surface so it can be layered above another media surface.
        videoView.setZOrderMediaOverlay(isMediaOverlay);
    }
}
