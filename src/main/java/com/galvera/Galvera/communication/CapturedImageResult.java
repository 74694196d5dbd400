/*
 * Handles the camera activity's result. On RESULT_OK it decodes the photo the camera wrote under
 * the image directory, turns it into JPEG bytes with ImageUtils.toJpegBytes, deletes that file and
 * hands the bytes to the listener. Any other result code, or a failed decode, is reported as a
 * cancellation.
 */
package com.galvera.Galvera.communication;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.galvera.Galvera.core.FileUtils;
import com.galvera.Galvera.core.ImageSettings;
import com.galvera.Galvera.device.GalveraLog;

import java.io.File;

final class CapturedImageResult implements ActivityResultListener
{
	final String fileName;
	final ImageCaptureListener callback;
	final ImageSettings options;

	CapturedImageResult(String fileName, ImageCaptureListener imageCaptureListener, ImageSettings imageSettings)
	{
		this.fileName = fileName;
		this.callback = imageCaptureListener;
		this.options = imageSettings;
	}

	@Override
	public final void onActivityResult(int resultCode, Intent intent, Bundle data)
	{
		if (resultCode == Activity.RESULT_OK)
		{
			Bitmap raw_img = null;

			try
			{
				// OutOfMemoryError is an Error, not an Exception, so it needs its own catch; with
				// it, a photo too large to decode is reported as a cancellation instead of ending
				// the app.
				raw_img = BitmapFactory.decodeFile(FileUtils.getImageDirectory() + "/" + this.fileName);
			}
			catch (Exception ex)
			{
				this.callback.onCancelled();
				return;
			}
			catch (OutOfMemoryError ex)
			{
				GalveraLog.warning("WARNING: Could not create bitmap because of OutOfMemoryError");
				this.callback.onCancelled();
				return;
			}

			byte[] imageBytes = ImageUtils.toJpegBytes(raw_img, this.fileName, this.options);
			// The file is deleted only after toJpegBytes, which reads the EXIF orientation from
			// the same path; deleting it earlier would lose the rotation.
			FileUtils.deleteFile(FileUtils.getImageDirectory() + "/" + new File(this.fileName).getName());
			this.callback.onImageReady(imageBytes);
			return;
		}

		this.callback.onCancelled();
	}
}
