package com.galvera.Galvera.view.videoplayer.components;

import android.graphics.Bitmap;

import com.galvera.Galvera.image.ImageLoadListener;
import com.galvera.Galvera.view.GalveraImageView;

/**
 * Receives an end screen image: the game icon of the install button or a suggestion thumbnail.
 */
final class ThumbnailCallback implements ImageLoadListener
{
	final EndscreenOverlay		endscreen;
	final GalveraImageView	imageView;
	ThumbnailCallback(final EndscreenOverlay endscreen, final GalveraImageView imageView)
	{
		this.endscreen = endscreen;
		this.imageView = imageView;
	}

	@Override
	public final void onImageLoaded(final String url, final Bitmap bitmap)
	{
		// The load callback may arrive off the UI thread; View.post moves the view update onto it.
		this.endscreen.rootView.post(new SetThumbnailTask(this, bitmap));
	}
}
