/*
 * Header over the player with the video title, the uploader's avatar and name, and a button for
 * the video's game. onVideoChanged fills these views from the new Video. The click listeners send
 * taps back to openGame and openUserProfile, which both read the stored video, so both do nothing
 * before the first video arrives.
 */
package com.galvera.Galvera.view.videoplayer.components;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvera.Galvera.R;
import com.galvera.Galvera.communication.PlayerAnalyticsReporter;
import com.galvera.Galvera.data.GameData;
import com.galvera.Galvera.data.Video;
import com.galvera.Galvera.device.DeviceInfo;
import com.galvera.Galvera.view.ActivityNavigator;
import com.galvera.Galvera.view.GalveraImageButton;
import com.galvera.Galvera.view.IntentLauncher;
import com.galvera.Galvera.view.StoreOpenTask;
import com.galvera.Galvera.view.GalveraViewContext;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.VideoPlayerOverlay;
import com.galvera.Galvera.view.videoplayer.VideoPlayerView;

import org.json.JSONException;
import org.json.JSONObject;

public final class HeaderOverlay extends VideoPlayerOverlay implements VideoPlayerView.VideoListener
{
	View							rootView;

	Video							video;

	private GalveraImageButton	avatarButton;
	private TextView				description;
	private TextView				uploaderName;
	private Button					installButton;

	public HeaderOverlay(final Context context)
	{
		super(context);

		this.registerOverlayState(GalveraGenericVideoPlayerView.PlayerState.ERROR);
		this.registerOverlayState(GalveraGenericVideoPlayerView.PlayerState.IDLE);
		this.registerOverlayState(GalveraGenericVideoPlayerView.PlayerState.COMPLETED);

		this.rootView = this.inflateLayout(R.layout.galvera_video_header);
		this.avatarButton = (GalveraImageButton) this.rootView.findViewById(R.id.userAvatarButton);
		this.description = (TextView) this.rootView.findViewById(R.id.videoDescription);
		this.uploaderName = (TextView) this.rootView.findViewById(R.id.videoUploaderUsername);
		this.installButton = (Button) this.rootView.findViewById(R.id.installButton);

		// The listeners hold this overlay and call back into it, so they act on whatever video is
		// current at tap time.
		this.installButton.setOnClickListener(new InstallClickListener(this));
		this.avatarButton.setOnClickListener(new UserProfileClickListener(this));
	}

	/**
	 * An uninstalled game pauses playback, posts StoreOpenTask on rootView and is tracked as
	 * "appstoreButton"; an installed one is launched directly and tracked as "playgameButton".
	 * Requires video.game, which holds because onVideoChanged hides the button when the game is
	 * missing.
	 */
	void openGame()
	{
		final Video video = this.video;
		if(video != null)
		{
			final GameData game = video.game;
			if(!DeviceInfo.isPackageInstalled(game.packageName))
			{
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

	void openUserProfile()
	{
		if(this.video != null)
		{
			// The analytics event is sent only from a VideoPlayerView, but the profile opens
			// either way.
			if(this.player instanceof VideoPlayerView)
			{
				final JSONObject data = new JSONObject();
				try
				{
					// A failed put is ignored, so the event is then sent with an empty object.
					data.put("user_id", this.video.userId);
				}
				catch(final JSONException e)
				{
				}
				PlayerAnalyticsReporter.trackVideoEventWithData((VideoPlayerView) this.player, "playerUserProfile", data);
			}

			// Example: userId 7 opens "/users/7"; ProfileCallback receives the activity result.
			ActivityNavigator.openSocial("/users/" + this.video.userId, ActivityNavigator.OpenType.OLD_OR_NEW_ACTIVITY, new ProfileCallback(this));
		}
	}

	@Override
	public final void onVideoChanged(final Video video)
	{
		this.video = video;

		// Requires video.uploader to be non-null.
		this.avatarButton.setNormalStateUrl(this.video.uploader.avatarUrl);
		this.description.setText(this.video.title);
		this.uploaderName.setText(this.getString(R.string.galvera_by_text) + " " + this.video.uploader.name);

		if(this.installButton != null)
		{
			// Hides the button for videos with no game or package name, and when the game's
			// package name contains this app's own package name, so the host app is not offered to
			// itself. Example: host "com.example.app" with game "com.example.app" hides the
			// button, while game "com.example.other" shows it.
			if(this.video.game != null && this.video.game.packageName != null && this.video.game.packageName.length() > 0 && this.context != null && !this.video.game.packageName
					.contains(this.context.getPackageName()))
			{
				this.installButton.setVisibility(View.VISIBLE);
				this.installButton.setText(DeviceInfo.isPackageInstalled(this.video.game.packageName) ? R.string.galvera_launch_game_text : R.string.galvera_install_game_text);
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
		final GalveraViewContext bottombar = player.getComponent("bottombar");

		// Full width and the height of its own content, placed under the bottom bar when that
		// component has a view.
		final RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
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
		return "header";
	}
}
