/*
 * Image helpers shared by the camera and gallery results. toJpegBytes can scale a bitmap down,
 * corrects its orientation from the EXIF data of a file under the image directory, and encodes it
 * as JPEG.
 */
package com.galvera.Galvera.communication;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.galvera.Galvera.core.FileUtils;
import com.galvera.Galvera.core.ImageSettings;
import com.galvera.Galvera.device.GalveraLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class ImageUtils
{
	static int imageCount = 0;
	
	/**
	 * Returns a rotated copy only for EXIF rotations of 90, 180 and 270. Normal, flipped or
	 * transposed orientations, and a file that cannot be read, leave bm unchanged.
	 */
	static Bitmap rotateByExif(Bitmap bm, String path)
	{
		int rotation = 0;

		try
		{
			ExifInterface exif= new ExifInterface(path);
			int exifOrientation = exif.getAttributeInt( ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (exifOrientation)
			{
				case ExifInterface.ORIENTATION_ROTATE_90:
				{
					rotation = 90;
					break;
				}
				case ExifInterface.ORIENTATION_ROTATE_180:
				{
					rotation = 180;
					break;
				}
				case ExifInterface.ORIENTATION_ROTATE_270:
				{
					rotation = 270;
					break;
				}
			}
			
			if (rotation != 0)
			{
				int w = bm.getWidth(); int h = bm.getHeight();
				Matrix mtx = new Matrix();
				mtx.preRotate(rotation);
				bm = Bitmap.createBitmap(bm, 0, 0, w, h, mtx, false);
			}
		}
		catch (IOException ex)
		{
			GalveraLog.warning("Could not load image to webapp!");
		}
		
		return bm;
	}

	// Scales down (if the scale is below 1), rotates by EXIF and encodes as JPEG.
	static byte[] toJpegBytes(Bitmap bm, String fileName, ImageSettings settings)
	{
		double scale = settings.scale;
		// A scale of 1 or more keeps the size, so images are never enlarged. For example,
		// 4000x3000 at scale 0.25 becomes 1000x750, and rotation then runs on the smaller bitmap.
		Bitmap scaled = scale < 1.0
			? Bitmap.createScaledBitmap(bm, (int) Math.round(bm.getWidth() * scale), (int) Math.round(bm.getHeight() * scale), true)
			: bm;
		Bitmap rotated = rotateByExif(scaled, FileUtils.getImageDirectory() + "/" + fileName);

		ByteArrayOutputStream aos = new ByteArrayOutputStream();
		// settings.quality is passed through unchanged; compress takes it as 0 to 100.
		rotated.compress(Bitmap.CompressFormat.JPEG, settings.quality, aos);
		return aos.toByteArray();
	}
}
