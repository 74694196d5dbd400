/*
 * Callback that ImageLoader uses to hand back a decoded bitmap together with the URL that produced
 * it.
 */
package com.galvera.Galvera.image;

import android.graphics.Bitmap;

/**
 * Receives a bitmap for the URL it was requested with, on the main thread.
 */
public interface ImageLoadListener
{
	public void onImageLoaded(String url, Bitmap bitmap);
}
