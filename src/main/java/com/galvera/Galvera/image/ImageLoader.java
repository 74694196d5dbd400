/*
 * Static image loader. A request first checks an in-memory LruCache keyed by URL; a hit is still
 * posted through the main-thread handler, never called inline. A miss goes to a two-thread pool,
 * which downloads and decodes the image, caches the bitmap and posts it to the listener.
 */
package com.galvera.Galvera.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.galvera.Galvera.device.GalveraLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads bitmaps on worker threads, caches them by URL and hands them to the listener on the
 * main thread. A null URL or a failed download calls nothing back.
 */
public final class ImageLoader
{
	/**
	 * Two workers, so at most two downloads run at once; further requests wait in the pool's
	 * queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(2);
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	// Sized in kilobytes: an eighth of the heap.
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8192))
	{
		@Override
		protected int sizeOf(String key, Bitmap bitmap)
		{
			// Example: a 100x100 ARGB_8888 bitmap has 400 row bytes, so 40000 bytes, which counts
			// as 39 units. The max(1, ..) keeps tiny bitmaps from counting as zero.
			return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
		}
	};

	private ImageLoader()
	{}

	public static void load(String url, ImageLoadListener listener)
	{
		load(url, null, listener);
	}

	/**
	 * filter is not applied; every caller passes null.
	 */
	public static void load(final String url, String filter, final ImageLoadListener listener)
	{
		if (url == null || listener == null)
		{
			return;
		}
		Bitmap cached = cache.get(url);
		if (cached != null)
		{
			deliver(url, cached, listener);
			return;
		}
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				// decodeStream returns null for data it cannot decode; then nothing is cached or
				// delivered.
				Bitmap bitmap = download(url);
				if (bitmap != null)
				{
					cache.put(url, bitmap);
					deliver(url, bitmap, listener);
				}
			}
		});
	}

	/**
	 * Same as the three-argument load.
	 */
	public static void loadImage(String url, String filter, ImageLoadListener listener)
	{
		load(url, filter, listener);
	}

	private static void deliver(final String url, final Bitmap bitmap, final ImageLoadListener listener)
	{
		mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onImageLoaded(url, bitmap);
			}
		});
	}

	private static Bitmap download(String url)
	{
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Connect and read are each limited to 15 seconds. A timeout lands in the catch and
			// yields null.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			InputStream in = connection.getInputStream();
			try
			{
				return BitmapFactory.decodeStream(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception e)
		{
			GalveraLog.warning("Could not load image " + url + ": " + e.getMessage());
			return null;
		}
		finally
		{
			if (connection != null)
			{
				// Runs on every path, after the stream has been closed.
				connection.disconnect();
			}
		}
	}
}
