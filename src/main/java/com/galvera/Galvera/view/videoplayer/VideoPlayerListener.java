/*
 * Callbacks from a video player view to each registered listener. The player calls the state,
 * progress, buffering, seek and configuration methods.
 */
package com.galvera.Galvera.view.videoplayer;

public interface VideoPlayerListener
{
    void onSeekComplete(GalveraGenericVideoPlayerView playerView);

    void onBufferingUpdate(GalveraGenericVideoPlayerView playerView, int percent);

    void onProgress(GalveraGenericVideoPlayerView playerView, int position, int duration);

    void onStateChanged(GalveraGenericVideoPlayerView playerView, GalveraGenericVideoPlayerView.PlayerState state);

    void onPrepared();

    void onConfigurationChanged();

    void onCompleted();
}
