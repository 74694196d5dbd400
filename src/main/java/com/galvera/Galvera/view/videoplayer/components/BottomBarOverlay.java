/*
 * Builds a button bar from a layout, wires all five buttons to one click handler, and keeps the
 * like and HD icons in step with the current video and quality. Video, quality and property
 * changes only store state and post run() on the content view, which redraws both icons. The like
 * button flips the local like at once, sends a PUT, and then settles the value from the answer or
 * the failure. The other web buttons pause playback and open a page.
 */
package com.galvera.Galvera.view.videoplayer.components;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galvera.Galvera.R;
import com.galvera.Galvera.communication.ApiClient;
import com.galvera.Galvera.communication.JsonObjectListener;
import com.galvera.Galvera.communication.PlayerAnalyticsReporter;
import com.galvera.Galvera.data.ChangeListener;
import com.galvera.Galvera.data.Notifier;
import com.galvera.Galvera.data.Video;
import com.galvera.Galvera.device.GalveraLog;
import com.galvera.Galvera.view.ActivityNavigator;
import com.galvera.Galvera.view.ViewUtils;
import com.galvera.Galvera.view.videoplayer.VideoPlayerOverlay;
import com.galvera.Galvera.view.videoplayer.VideoPlayerView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Button bar at the top of the player: Galvera, like, comment, share and HD. Disabled while a
 * video loads (DisableBottomBarTask / EnableBottomBarTask). The web buttons open the video's pages in
 * the Galvera UI, closing the player.
 */
public final class BottomBarOverlay extends VideoPlayerOverlay implements View.OnClickListener, VideoPlayerView.VideoListener,
		VideoPlayerView.QualityListener, ChangeListener, JsonObjectListener, Runnable
{
	public View				contentView;
	private final View		galveraButton;
	private final View		likeButton;
	private final View		commentButton;
	private final View		shareButton;
	private final View		qualityButton;
	private Video			video;
	/**
	 * Low quality until onVideoChanged reads the player's actual quality.
	 */
	private Video.Quality	quality	= VideoPlayerView.LOW_QUALITY;

	public BottomBarOverlay(final Context context)
	{
		super(context);
		this.contentView = this.inflateLayout(R.layout.galvera_video_button_bar);
		// Header and end screen lay out BELOW this id.
		this.contentView.setId(ViewUtils.generateViewId());
		this.galveraButton = this.contentView.findViewById(R.id.galveraButtonBarButton);
		this.likeButton = this.contentView.findViewById(R.id.likeButtonBarButton);
		this.commentButton = this.contentView.findViewById(R.id.commentButtonBarButton);
		this.shareButton = this.contentView.findViewById(R.id.shareButtonBarButton);
		this.qualityButton = this.contentView.findViewById(R.id.videoQualityButtonBarButton);
		this.galveraButton.setOnClickListener(this);
		this.likeButton.setOnClickListener(this);
		this.commentButton.setOnClickListener(this);
		this.shareButton.setOnClickListener(this);
		this.qualityButton.setOnClickListener(this);

		// Full width at its own height, pinned to the top of the player.
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		this.contentView.setLayoutParams(params);
		// initView hides the bar until the player delivers a state.
		this.initView();
	}

	/**
	 * Icon-and-text buttons hold their image in a child view, while a plain ImageView button takes
	 * the image itself; any other view is left unchanged.
	 */
	private static void setIcon(final View button, final int drawable)
	{
		final View icon = button.findViewById(R.id.iconAndTextButtonIcon);
		if(icon instanceof ImageView)
		{
			((ImageView) icon).setImageResource(drawable);
		}
		else if(button instanceof ImageView)
		{
			((ImageView) button).setImageResource(drawable);
		}
	}

	/** Refreshes the like and HD icons; runs on the UI thread. */
	@Override
	public final void run()
	{
		// A null video shows the inactive like icon.
		setIcon(this.likeButton, this.video != null && this.video.liked ? R.drawable.galvera_video_icon_like_active : R.drawable.galvera_video_icon_like);
		setIcon(this.qualityButton, this.quality == VideoPlayerView.HIGH_QUALITY ? R.drawable.galvera_video_icon_hd_on : R.drawable.galvera_video_icon_hd_off);
	}

	@Override
	public final void onVideoChanged(final Video video)
	{
		// Unhooks from the previous video, so its later changes no longer post run().
		if(this.video != null)
		{
			this.video.removeListener(this);
		}
		this.video = video;
		// video must not be null here, or addListener throws a NullPointerException.
		video.addListener(this);
		// The cast requires the player to be a VideoPlayerView; any other player type throws a
		// ClassCastException.
		this.quality = ((VideoPlayerView) this.player).getQuality();
		this.contentView.post(this);
	}

	@Override
	public final void onQualityChanged(final Video.Quality quality)
	{
		this.quality = quality;
		this.contentView.post(this);
	}

	@Override
	public final void onChanged(final Notifier notifier, final String[] properties)
	{
		// Any property change posts run(), which recomputes both icons whichever property changed.
		this.contentView.post(this);
	}

	@Override
	public final void onClick(final View v)
	{
		// The bar is disabled as a whole while loading; its buttons are not.
		if(!this.contentView.isEnabled() || this.video == null)
		{
			return;
		}
		final VideoPlayerView videoPlayer = (VideoPlayerView) this.player;
		// Buttons are matched by identity against the views found in the constructor.
		if(v == this.qualityButton)
		{
			PlayerAnalyticsReporter.trackVideoEventWithData(videoPlayer, "qualityButton", null);
			// Toggles from the quality stored here; that value and the HD icon change only when
			// onQualityChanged is called.
			videoPlayer.setQuality(this.quality == VideoPlayerView.HIGH_QUALITY ? VideoPlayerView.LOW_QUALITY : VideoPlayerView.HIGH_QUALITY);
		}
		else if(v == this.likeButton)
		{
			PlayerAnalyticsReporter.trackVideoEventWithData(videoPlayer, "likeButton", null);
			// The like flips before the server answers; onSuccess or onError then settles it.
			this.video.setLiked(!this.video.liked);
			final JSONObject body = new JSONObject();
			try
			{
				// A JSONException is only logged, and the request below is sent either way.
				body.put("liked", this.video.liked);
			}
			catch(final JSONException e)
			{
				GalveraLog.warning("Could not build like data");
			}
			// This overlay is the listener, so the answer comes back to onSuccess or onError
			// below.
			ApiClient.request(ApiClient.HttpMethod.PUT, "/videos/" + this.video.id + "/like", body, this);
		}
		else
		{
			// Any button other than comment or share, that is the Galvera button, opens the
			// video's main page. For example, video 42 with the share button opens
			// "/videos/42/share".
			final String page = v == this.commentButton ? "/comments" : v == this.shareButton ? "/share" : "";
			PlayerAnalyticsReporter.trackVideoEventWithData(videoPlayer, v == this.commentButton ? "commentButton" : v == this.shareButton ? "shareButton" : "galveraButton", null);
			videoPlayer.pause();
			ActivityNavigator.openSocial("/videos/" + this.video.id + page, ActivityNavigator.OpenType.OLD_OR_NEW_ACTIVITY, null);
		}
	}

	/** Like request answered; the server's like state wins. */
	@Override
	public final void onSuccess(final JSONObject result)
	{
		if(result != null && result.has("liked") && this.video != null)
		{
			// The server's value replaces the local one; an answer without "liked" leaves the
			// local flip in place.
			this.video.setLiked(result.optBoolean("liked"));
		}
	}

	/** Like request failed: the like is undone. */
	@Override
	public final void onError(final Exception e)
	{
		GalveraLog.warning("Could not change like: " + e);
		if(this.video != null)
		{
			// Flips whatever the current value is, so this undoes the click only if nothing else
			// changed the value in the meantime.
			this.video.setLiked(!this.video.liked);
		}
	}

	@Override
	public final void onProgress(final long writtenBytes)
	{
	}

	@Override
	public final View getContentView()
	{
		return this.contentView;
	}

	@Override
	public final String getComponentName()
	{
		return "bottombar";
	}
}
