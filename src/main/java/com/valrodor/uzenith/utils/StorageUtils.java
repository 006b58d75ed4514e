/*
 * Builds file paths and picks storage directories on internal or external storage, and deletes
 * file trees. The three static paths are computed when the class loads, so
 * UZenithApplication.sGlobalContext must already be set before first use. getAppDir ties the other
 * helpers together: it tries the external app directory when storage is usable and has room,
 * probes it for writability, and otherwise falls back to a hand-built external path or the
 * internal files directory.
 */
package com.valrodor.uzenith.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.valrodor.uzenith.UZenithApplication;

import java.io.File;

public class StorageUtils
{
	public static String internalFilesDir = UZenithApplication.sGlobalContext.getFilesDir().getPath();
	public static String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static String valrodorDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "valrodor";
	
	/**
	 * Example: "abc" gives internalFilesDir + "/abc.jpg".
	 */
	public static String getImagePath(String fileName)
	{
		return internalFilesDir + "/" + fileName + ".jpg";
	}
	
	public static String getImagePathInDir(String dir, String fileName)
	{
		// An empty or null dir falls back to the internal files directory, as in getImagePath.
		return TextUtils.isEmpty(dir) ? internalFilesDir + "/" + fileName + ".jpg" : dir + "/" + fileName + ".jpg";
	}

	public static boolean isStorageUsable()
	{
		String Storage_State = Environment.getExternalStorageState();
		// True when storage is mounted, or when it is not removable even if not reported as
		// mounted.
		return Environment.MEDIA_MOUNTED.equals(Storage_State) || !isRemovableStorage();

	}

	@TargetApi(9)
	public static boolean isRemovableStorage()
	{
		// Before Gingerbread storage is assumed removable.
		return CompatUtils.hasGingerbread() ? Environment.isExternalStorageRemovable() : true;
	}

	public static boolean hasEnoughFreeSpace(long spaceSize)
	{
		StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		// Strictly greater, so exactly spaceSize bytes free returns false.
		if (getAvailableSize(fs) > spaceSize)
		{
			return true;
		}
		return false;
	}

	@TargetApi(18)
	public static long getAvailableSize(StatFs f)
	{
		// On older APIs both factors are widened to long before multiplying, so large volumes do
		// not overflow int.
		return CompatUtils.hasJellyBeanMr2() ? f.getAvailableBytes() : (long) f.getAvailableBlocks() * (long) f.getBlockSize();
	}

	private static File getExternalAppDir(Context context)
	{
		File dir = null;
		if (CompatUtils.hasFroyo())
		{
			dir = context.getExternalFilesDir(null);
		}
		// Falls back to building the same layout by hand when the API is too old or
		// getExternalFilesDir returns null, for example when storage is unavailable.
		if (dir == null)
		{
			String packageName = context.getPackageName();
			String fileDir = "/Android/data/" + packageName + "/" + "files" + "/";
			dir = new File(Environment.getExternalStorageDirectory().getPath() + fileDir);
		}
		return dir;
	}

	public static boolean ensureWritableDir(String path)
	{
		boolean status = false;
		File f = new File(path);
		// An existing plain file at the path makes the result false; it is never replaced.
		if (f.exists() && !f.isDirectory())
		{
			return status;
		}
		else
		{
			if (!f.exists())
			{
				f.mkdirs();
			}

			if (f.isDirectory())
			{
				try
				{
					// Proves writability by creating and deleting a probe file; any exception
					// leaves the result false.
					File tmpFile = new File(f.getAbsolutePath() + File.separator + "test_temp.txt");
					if (tmpFile.exists())
						tmpFile.delete();
					tmpFile.createNewFile();
					tmpFile.delete();
					status = true;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return status;
	}

	public static File getAppDir(Context context, String dir)
	{
		String path = null;
		// Requires more than 50 * 1024 * 1024 = 52,428,800 free bytes before the external app
		// directory is tried.
		if (isStorageUsable() && StorageUtils.hasEnoughFreeSpace((long) 50 * 1024 * 1024))
		{
			File externalDir = getExternalAppDir(context);
			String externalPath = externalDir.getPath();
			if (StorageUtils.ensureWritableDir(externalPath))
			{
				path = externalPath;
			}
		}
		// Reached when the external directory was skipped or failed the probe; it uses the path
		// captured at class load, and the internal files directory only if that is empty.
		if (TextUtils.isEmpty(path))
		{
			if (!TextUtils.isEmpty(externalStorageDir))
			{
				path = externalStorageDir + File.separator + getAppDirPath(context);
			}
			else
			{
				path = context.getFilesDir().getPath();
			}
		}
		File appDir = new File(path + File.separator + dir);
		try
		{
			// a plain file with the same name is removed so the directory can be created
			if (appDir.exists() && appDir.isFile())
			{
				appDir.delete();
			}
			if (!appDir.exists())
			{
				appDir.mkdirs();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		// Returned even if creation failed, so callers should check existence themselves.
		return appDir;
	}

	private static String getAppDirPath(Context context)
	{
		return "Android/data/" + context.getPackageName() + "/" + "files";
	}
	
	/**
	 * 递归删除文件和文件夹
	 * 
	 * @param file
	 *            要删除的根目录
	 */
	public static void deleteRecursively(File file)
	{
		if (file.isFile())
		{
			file.delete();
		}
		else if (file.isDirectory())
		{
			File[] childFile = file.listFiles();
			// A null listing, which File.listFiles returns on I/O error, is treated like an empty
			// directory.
			if (childFile == null || childFile.length == 0)
			{
				file.delete();
				return;
			}
			for (File f : childFile)
			{
				deleteRecursively(f);
			}
			// Deleted last, after its children, because File.delete fails on a non-empty
			// directory.
			file.delete();
		}
	}
}
