/*
 * Immutable pair of scale and quality passed together for one image; neither value is
 * range-checked here.
 */
package com.galvera.Galvera.core;

/**
 * Options for images handed to the web app: scale factor and JPEG quality (0-100).
 */
public final class ImageSettings
{
	public final double scale;
	public final int quality;

	public ImageSettings(double scale, int quality)
	{
		this.scale = scale;
		this.quality = quality;
	}
}
