/*
 * Applies a loaded bitmap to its target image view. ThumbnailCallback posts it to the end screen's
 * root view, so it runs on the UI thread, and it wraps the bitmap using that overlay's resources.
 */
package com.galvera.Galvera.view.videoplayer.components;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

final class SetThumbnailTask implements Runnable
{
	final ThumbnailCallback	holder;
	final Bitmap			bitmap;

	SetThumbnailTask(final ThumbnailCallback holder, final Bitmap bitmap)
	{
		this.holder = holder;
		this.bitmap = bitmap;
	}

	@Override
	public final void run()
	{
		final BitmapDrawable drawable = new BitmapDrawable(this.holder.endscreen.getResources(), this.bitmap);
		this.holder.imageView.setImageDrawable(drawable);
	}
}
