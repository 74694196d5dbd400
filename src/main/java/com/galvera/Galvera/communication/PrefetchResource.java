/*
 * Holds one cached file per prefetch key. onSuccess saves a downloaded stream to the cache
 * directory under the key name, using an AsyncTask started from the main handler. createResponse
 * serves that file to the web view once loaded is set, and a failed save removes the partial file
 * and logs the error.
 */
package com.galvera.Galvera.communication;

import android.os.AsyncTask;
import android.os.Build;
import android.webkit.WebResourceResponse;

import com.galvera.Galvera.core.FileUtils;
import com.galvera.Galvera.config.Config;
import com.galvera.Galvera.device.GalveraLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class PrefetchResource implements InputStreamListener
{
	private File file;
	
	/**
	 * Holds the cache key from PrefetchCache, not a full URL; getFile uses it as the file name.
	 */
	String url;

	private ArrayList<Object> pending = new ArrayList<Object>(); //list of refs to objects

	/**
	 * Set only after the whole stream has been written; until then createResponse returns null.
	 */
	boolean loaded = false;
	private String mimeType;

	protected PrefetchResource()
	{
	}

	private void clearPending()
	{
		synchronized (pending)
		{
			for (Object obj : pending)
			{
			}
		}
	}

	public final File getFile()
	{
		// Built lazily, so url must be set before the first call; after that the path stays fixed.
		if (file == null)
		{
			file = new File(FileUtils.getCacheDirectory() + "/" + url);
		}

		return file;
	}
	
	@Override
	public final void onProgress(long progress)
	{
	}

	@Override
	public final void onError(Exception ex)
	{
		GalveraLog.info("Prefetch for " + this.url + " received an error " + ex.getMessage());
		clearPending();
	}
	
	final class SaveStreamTask extends AsyncTask
	{
		private InputStream stream;

		public SaveStreamTask(InputStream stream)
		{
			super();
			this.stream = stream;
		}
		
		private Void saveStream()
		{
			FileOutputStream fos = null;

			try
			{
				// Opening the file truncates earlier content; the copy then runs in 1 KB chunks
				// until read returns -1.
				fos = new FileOutputStream(getFile());
				byte buffer[] = new byte[1024];

				while (true)
				{
					int read = stream.read(buffer);
					if (read != -1)
					{
						fos.write(buffer, 0, read);
					}
					else
					{
						// End of stream: the file is marked loaded here, while the streams are
						// closed afterwards in finally.
						loaded = true;
						onPrefetchComplete();
						break;
					}
				}
			}
			catch(IOException ex)
			{
				// On a read or write failure the partial file is deleted and loaded stays false,
				// so a truncated file is not served.
				getFile().delete();
				onError(ex);
			}
			finally
			{
				// The incoming stream is closed here as well as the file; errors while closing are
				// ignored.
				if (stream != null)
				{
					try
					{
						stream.close();
					}
					catch (IOException e)
					{
					}
				}
				
				if (fos != null)
				{
					try
					{
						fos.close();
					}
					catch(IOException ex)
					{
					}
				}
			}
			
			return null;
		}

		@Override
		protected final Object doInBackground(Object[] params)
		{
			return saveStream();
		}
	}
	
	@Override
	public final void onSuccess(final InputStream stream)
	{
		//save InputStream to FILE
		Config.getMainHandler().post(new Runnable()
		{
			@Override
			public void run()
			{
				new SaveStreamTask(stream).execute();
			}
		});
	}

	protected final void onPrefetchComplete()
	{
		synchronized (pending)
		{
			for (Object obj : pending)
			{
			}
		}
	}

	public final WebResourceResponse createResponse()
	{
		if (!loaded)
		{
			return null;
		}

		WebResourceResponse resp = null;

		try
		{
			// The file is opened anew for each response; if the file is missing, null is returned.
			resp = new WebResourceResponse(mimeType, "UTF-8", new FileInputStream(getFile()));
		}
		catch (FileNotFoundException e)
		{
			return resp;
		}

		// setResponseHeaders exists from API 21. The header lets pages on other origins read the
		// cached file. If the lookup or the call fails, the error is logged and the response is
		// returned without headers.
		if (Build.VERSION.SDK_INT >= 21)
		{
			// setResponseHeaders is looked up by reflection
			Method method = null;

			try
			{
				Class[] cls = new Class[1];
				cls[0] = Map.class;
				method = WebResourceResponse.class.getMethod("setResponseHeaders", cls);
			}
			catch (Exception ignored) {}

			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Access-Control-Allow-Origin", "*");

			try
			{
				method.invoke(resp, headers);
			}
			catch (Exception e)
			{
				GalveraLog.error("Could not set headers for webresource");
				e.printStackTrace();
			}
		}
		
		return resp;
	}
}
