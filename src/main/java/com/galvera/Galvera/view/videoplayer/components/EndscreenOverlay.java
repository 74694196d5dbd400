/*
 * End screen shown when playback completes: its state list is cleared and only COMPLETED is
 * registered. Each onVideoChanged clears the suggestion list and requests up to eight suggested
 * videos. SuggestedVideosCallback feeds the results back through addSuggestedVideo. A tapped
 * suggestion goes to playVideo, which hands it to the player's setVideo, and that in turn calls
 * onVideoChanged here again. Images arrive via ThumbnailCallback, which posts them onto rootView.
 * The install button opens the store page or launches the game, depending on whether its package
 * is installed.
 */
package com.galvera.Galvera.view.videoplayer.components;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvera.Galvera.R;
import com.galvera.Galvera.communication.ApiClient;
import com.galvera.Galvera.communication.PlayerAnalyticsReporter;
import com.galvera.Galvera.data.GameData;
import com.galvera.Galvera.data.Video;
import com.galvera.Galvera.device.DeviceInfo;
import com.galvera.Galvera.image.ImageLoader;
import com.galvera.Galvera.view.GalveraImageView;
import com.galvera.Galvera.view.IntentLauncher;
import com.galvera.Galvera.view.StoreOpenTask;
import com.galvera.Galvera.view.GalveraViewContext;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.VideoPlayerComponent;
import com.galvera.Galvera.view.videoplayer.VideoPlayerView;

import java.util.HashMap;

import org.apache.http.HttpEntity;

public final class EndscreenOverlay extends VideoPlayerComponent implements VideoPlayerView.VideoListener
{
	Video			video;

	/**
	 * True while a suggestions request is pending; SuggestedVideosCallback clears it after a
	 * successful response.
	 */
	boolean			suggestionsRequested	= false;
	/**
	 * Number of suggestions parsed and added for the current video.
	 */
	int				suggestionCount			= 0;

	View			rootView;
	LinearLayout	container;

	private View	installButton;
	private View	replayButton;

	public EndscreenOverlay(final Context context)
	{
		super(context);

		this.states.clear();
		this.registerState(GalveraGenericVideoPlayerView.PlayerState.COMPLETED);

		this.rootView = this.inflateLayout(R.layout.galvera_video_endscreen);
		this.container = (LinearLayout) this.rootView.findViewById(R.id.endscreenVideoContainer);
		this.installButton = this.rootView.findViewById(R.id.endscreenInstallButton);

		this.replayButton = this.rootView.findViewById(R.id.galveraControlReplayButton);
		final View playButton = this.rootView.findViewById(R.id.galveraControlPlayButton);
		final View pauseButton = this.rootView.findViewById(R.id.galveraControlPauseButton);

		// The end screen layout reuses the control button ids; only replay stays visible, and play
		// and pause are hidden.
		playButton.setVisibility(View.GONE);
		pauseButton.setVisibility(View.GONE);

		this.replayButton.setOnClickListener(new ReplayClickListener(this));
		this.installButton.setOnClickListener(new EndscreenInstallClickListener(this));
	}

	/**
	 * Does nothing if the hosting player is not a VideoPlayerView.
	 */
	void playVideo(final Video video)
	{
		if(this.player instanceof VideoPlayerView)
		{
			((VideoPlayerView) this.player).setVideo(video);
		}
	}

	void addSuggestedVideo(final Video video)
	{
		final RelativeLayout videoEntry = (RelativeLayout) this.inflateLayout(R.layout.galvera_video_endscreen_video);
		final GalveraImageView thumbnail = (GalveraImageView) videoEntry.findViewById(R.id.endscreenThumb);
		final Video.ThumbnailSize size = Video.ThumbnailSize.MEDIUM;
		final HashMap<?, ?> thumbnailUrls = video.thumbnailUrls;
		// Uses the MEDIUM thumbnail, built as thumbnailBaseUrl plus the map entry for that size;
		// with no map or no MEDIUM entry, the loader is given a null URL.
		ImageLoader.load(thumbnailUrls != null && thumbnailUrls.containsKey(size) ? video.thumbnailBaseUrl + video.thumbnailUrls.get(size) : null, null, new ThumbnailCallback(this, thumbnail));
		videoEntry.setOnClickListener(new SuggestionClickListener(this, video));
		this.container.addView(videoEntry);
	}

	/**
	 * Requires video.game to be set; the install button that calls this is visible only when the
	 * game has a non-empty package name.
	 */
	void openGame()
	{
		final Video video = this.video;
		if(video != null)
		{
			final GameData game = video.game;
			if(!DeviceInfo.isPackageInstalled(game.packageName))
			{
				// The video is paused before leaving for the store, and the store opening is
				// posted to rootView rather than run inline.
				this.player.pause();
				final StoreOpenTask task = new StoreOpenTask(game);
				this.rootView.post(task);
				PlayerAnalyticsReporter.trackVideoEventWithData(((VideoPlayerView) this.player), "appstoreButton", null);
			}
			else
			{
				IntentLauncher.launchPackage(game.packageName);
				PlayerAnalyticsReporter.trackVideoEventWithData(((VideoPlayerView) this.player), "playgameButton", null);
			}
		}
	}

	@Override
	public final void onVideoChanged(final Video video)
	{
		// Resets per-video state so entries from the previous video do not mix with the new ones.
		this.video = video;
		this.suggestionCount = 0;
		this.suggestionsRequested = false;

		// Scrolling back to 0,0 shows the first suggestion once the list refills.
		this.container.removeAllViews();
		this.container.scrollTo(0, 0);

		if(this.suggestionsRequested == false)
		{
			this.suggestionsRequested = true;
			// Example: video id 42 gives
			// "/search?type=video&custom=suggested_videos&id=42&flatten=true&limit=8".
			final String uri = String.format("/search?type=video&custom=suggested_videos&id=%d&flatten=true&limit=8", this.video.id);
			ApiClient.request(ApiClient.HttpMethod.GET, uri, (HttpEntity) null, new SuggestedVideosCallback(this));
		}

		if(this.installButton != null)
		{
			// The button shows only for a game with a non-empty package name. Its label says
			// launch when that package is installed and install otherwise, and the game icon loads
			// into it.
			if(this.video.game != null && this.video.game.packageName != null && this.video.game.packageName.length() > 0)
			{
				final TextView installText = (TextView) this.installButton.findViewById(R.id.endscreenInstallButtonText);
				final GalveraImageView logoView = (GalveraImageView) this.installButton.findViewById(R.id.endscreenInstallButtonImage);
				this.installButton.setVisibility(View.VISIBLE);
				installText.setText(DeviceInfo.isPackageInstalled(this.video.game.packageName) ? R.string.galvera_launch_game_text : R.string.galvera_install_game_text);
				ImageLoader.load(this.video.game.icon.url, null, new ThumbnailCallback(this, logoView));
			}
			else
			{
				this.installButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public final void updateLayout(final GalveraGenericVideoPlayerView player)
	{
		// Components are looked up by name. Each rule applies only if that component exists and
		// has a view, and it refers to the view's id, so those views need ids.
		final GalveraViewContext timeline = player.getComponent("timeline");
		final GalveraViewContext bottombar = player.getComponent("bottombar");

		final RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		if(timeline != null && timeline.getContentView() != null)
		{
			// Fills the player, placed below the bottom bar and above the timeline when these
			// exist.
			contentParams.addRule(RelativeLayout.ABOVE, timeline.getContentView().getId());
		}

		if(bottombar != null && bottombar.getContentView() != null)
		{
			contentParams.addRule(RelativeLayout.BELOW, bottombar.getContentView().getId());
		}

		this.rootView.setLayoutParams(contentParams);
	}

	@Override
	public final View getContentView()
	{
		return this.rootView;
	}

	@Override
	public final String getComponentName()
	{
		return "endscreen";
	}
}
