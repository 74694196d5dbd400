/*
 * Handles the gallery picker's result. On RESULT_OK it loads the chosen image through the current
 * activity's content resolver, converts it with ImageUtils.toJpegBytes and hands the bytes to the
 * listener.
 */
package com.galvera.Galvera.communication;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.galvera.Galvera.core.ImageSettings;

import java.io.IOException;

final class GalleryImageResult implements ActivityResultListener
{
	final ImageSettings options;
	final ImageCaptureListener callback;

	GalleryImageResult(ImageSettings imageSettings, ImageCaptureListener imageCaptureListener)
	{
		this.options = imageSettings;
		this.callback = imageCaptureListener;
	}

	@Override
	public final void onActivityResult(int resultCode, Intent intent, Bundle data)
	{
		if (resultCode == Activity.RESULT_OK)
		{
			Uri selectedImage = intent.getData();
			try
			{
				Bitmap rawBM = MediaStore.Images.Media.getBitmap(GalveraActivityTracker.getCurrentActivity().getContentResolver(), selectedImage);
				
				// The URI's last path segment serves as the file name, so rotateByExif looks for a
				// file of that name under the image directory.
				byte[] imageBytes = ImageUtils.toJpegBytes(rawBM, selectedImage.getLastPathSegment(), this.options);
				this.callback.onImageReady(imageBytes);
				return;
			}
			catch (NullPointerException
				| IOException ex)
			{
			}
		}

		// Reached for any result other than RESULT_OK, and for a null pointer or IO failure while
		// loading or encoding.
		this.callback.onCancelled();
	}
}
