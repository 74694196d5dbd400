/*
 * Receives the outcome of a view report for the overlay's video and writes it to the log. Nothing
 * else changes on either outcome, and upload progress is ignored.
 */
package com.galvera.Galvera.view.videoplayer;

import com.galvera.Galvera.communication.JsonObjectListener;
import com.galvera.Galvera.device.GalveraLog;

import org.json.JSONObject;

/**
 * Result of the /view report. Only logged: a failed report is not sent again.
 */
final class ViewReportCallback implements JsonObjectListener
{
	final EventsOverlay	overlay;

	ViewReportCallback(final EventsOverlay overlay)
	{
		this.overlay = overlay;
	}

	@Override
	public final void onSuccess(final JSONObject object)
	{
		// The player's video may be null by the time the answer arrives, so -1 is logged in place
		// of its id.
		GalveraLog.info("View reported for video " + (this.overlay.videoPlayer.video != null ? this.overlay.videoPlayer.video.id : -1));
	}

	@Override
	public final void onError(final Exception e)
	{
		GalveraLog.warning("Could not report view: " + e);
	}

	@Override
	public final void onProgress(final long writtenBytes)
	{
	}
}
