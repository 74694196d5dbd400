/*
 * Resolves the SDK's directories under the app's files and cache directories, creating each one
 * when asked, and wraps simple reads, writes and deletes. A context stored by init is preferred
 * over the current activity, every path getter starts from getContext, and getCachePath and
 * getDataDirectory build on getRootPath. I/O failures are logged and turned into null or a no-op
 * rather than thrown.
 */
package com.galvera.Galvera.core;

import android.content.Context;
import android.os.Environment;

import com.galvera.Galvera.communication.GalveraActivityTracker;
import com.galvera.Galvera.device.GalveraLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers and the SDK's directories. Paths need a context: the one given to init, else the
 * current activity. Without either the directory getters return null and nothing throws.
 */
public final class FileUtils
{
	private static Context context;

	private FileUtils()
	{}

	public static void init(Context ctx)
	{
		if (ctx != null)
		{
			// Keeps the application context when there is one, so the stored reference does not
			// hold on to an activity; a null argument leaves any earlier context in place.
			context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		}
	}

	public static Context getContext()
	{
		return context != null ? context : GalveraActivityTracker.getCurrentActivity();
	}

	private static String dir(File base, String name)
	{
		if (base == null)
		{
			return null;
		}
		// With a null name the base itself is created and returned; the result of mkdirs is not
		// looked at.
		File f = name != null ? new File(base, name) : base;
		f.mkdirs();
		return f.getAbsolutePath();
	}

	/** Private SDK root; holds the settings.json.disable marker. */
	public static String getRootPath()
	{
		Context ctx = getContext();
		return ctx == null ? null : dir(ctx.getFilesDir(), "galvera");
	}

	/** Settings, cache, failsafe and success files. Not cleared with the web cache. */
	public static String getCachePath()
	{
		String root = getRootPath();
		return root == null ? null : dir(new File(root), "settings");
	}

	/** Web prefetch cache; cleared as a whole by PrefetchCache. */
	public static String getCacheDirectory()
	{
		Context ctx = getContext();
		return ctx == null ? null : dir(ctx.getCacheDir(), "galvera");
	}

	public static String getDataDirectory()
	{
		String root = getRootPath();
		return root == null ? null : dir(new File(root), "data");
	}

	/** Camera output, so it must be writable by the camera app: external storage when available. */
	public static String getImageDirectory()
	{
		Context ctx = getContext();
		if (ctx == null)
		{
			return null;
		}
		File ext = null;
		try
		{
			// getExternalFilesDir returns null when external storage is unavailable; an exception
			// here is swallowed and handled the same way, falling back to an images folder under
			// the root path.
			ext = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		}
		catch (Exception e)
		{}
		return ext != null ? dir(ext, null) : dir(new File(getRootPath()), "images");
	}

	public static boolean exists(String path)
	{
		return path != null && new File(path).exists();
	}

	public static void delete(String path)
	{
		if (path != null)
		{
			// File.delete does not remove a non-empty directory; deleteDirectory handles that
			// case.
			new File(path).delete();
		}
	}

	public static void deleteFile(String path)
	{
		delete(path);
	}

	public static void deleteDirectory(String path)
	{
		if (path != null)
		{
			deleteRecursive(new File(path));
		}
	}

	private static void deleteRecursive(File f)
	{
		// Deletes depth-first, children before their parent, because a directory must be empty to
		// delete; listFiles gives null for a plain file, which ends the recursion.
		File[] children = f.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				deleteRecursive(child);
			}
		}
		f.delete();
	}

	public static long getFileSize(String path)
	{
		// File.length gives 0 for a missing file as well as for an empty one.
		return path == null ? 0L : new File(path).length();
	}

	/** Ensures the parent directory exists; the file itself is not created. */
	public static void prepareFile(String path)
	{
		if (path != null && new File(path).getParentFile() != null)
		{
			new File(path).getParentFile().mkdirs();
		}
	}

	public static byte[] readBytes(String path)
	{
		if (!exists(path))
		{
			return null;
		}
		File f = new File(path);
		// The buffer is sized from the length when the file is opened; the loop reads until the
		// buffer is full or the stream ends.
		byte[] data = new byte[(int) f.length()];
		FileInputStream in = null;
		try
		{
			in = new FileInputStream(f);
			int off = 0;
			int n;
			while (off < data.length && (n = in.read(data, off, data.length - off)) > 0)
			{
				off += n;
			}
			return data;
		}
		catch (IOException e)
		{
			GalveraLog.warning("Could not read " + path + ": " + e.getMessage());
			return null;
		}
		finally
		{
			close(in);
		}
	}

	/**
	 * Returns the content as UTF-8 text, or null when the file is absent or unreadable. With quiet
	 * set, a missing file is not logged.
	 */
	public static String readFile(String path, boolean quiet)
	{
		if (!exists(path))
		{
			if (!quiet)
			{
				GalveraLog.info("File not found: " + path);
			}
			return null;
		}
		byte[] data = readBytes(path);
		// Decoded as UTF-8 to match the encoding writeFile uses.
		return data == null ? null : new String(data, java.nio.charset.Charset.forName("UTF-8"));
	}

	public static void writeFile(String path, String content)
	{
		// A null path or null content writes nothing and leaves any existing file untouched.
		if (path == null || content == null)
		{
			return;
		}
		prepareFile(path);
		FileOutputStream out = null;
		try
		{
			// FileOutputStream truncates an existing file, so the write replaces the whole
			// content.
			out = new FileOutputStream(path);
			out.write(content.getBytes("UTF-8"));
		}
		catch (IOException e)
		{
			GalveraLog.warning("Could not write " + path + ": " + e.getMessage());
		}
		finally
		{
			close(out);
		}
	}

	/**
	 * Close errors are ignored, since the result of the read or write is already decided.
	 */
	private static void close(java.io.Closeable c)
	{
		if (c != null)
		{
			try
			{
				c.close();
			}
			catch (IOException e)
			{}
		}
	}
}
