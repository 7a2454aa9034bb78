/*
 * Builds the app's folders under a PHOTOEDITOR directory and saves bitmaps as JPEG files. Each
 * folder helper picks external storage when it is mounted and the app cache directory otherwise,
 * creates the folder if it is missing, and returns its path string. saveBitmap asks setSaveMkdir
 * for its target folder, so pictures land in the "works" subfolder. It only writes when external
 * storage is mounted.
 */
package photo.editor.collage.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtil 
{

	/**
	 * True only for the mounted read-write state; a read-only or removed card counts as absent.
	 */
	public static boolean checkSDCard() 
	{
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * The result of mkdirs isn't checked, so callers get the path string whether or not the folder
	 * was created.
	 */
	public static String setMkdir(Context context) 
	{
		String fileFolderStr ;
		if(checkSDCard())
		{
			fileFolderStr = Environment.getExternalStorageDirectory() + File.separator + "PHOTOEDITOR" + File.separator + "res";
		}
		else
		{
			fileFolderStr = context.getCacheDir().getAbsolutePath() + File.separator + "PHOTOEDITOR" + File.separator + "res";
		}
		File localFile = new File(fileFolderStr);

		if (!localFile.exists()) 
		{
			localFile.mkdirs();
		}
		return fileFolderStr;
	}
	
	public static String setTmpMkdir(Context context) 
	{
		String fileFolderStr =  null;
		if(checkSDCard())
			fileFolderStr = Environment.getExternalStorageDirectory() + File.separator + "PHOTOEDITOR" + File.separator+"tmp";
		else
			fileFolderStr = context.getCacheDir().getAbsolutePath() + File.separator + "PHOTOEDITOR" + File.separator+"tmp";
		
		File localFile = new File(fileFolderStr);

		if (!localFile.exists()) 
			localFile.mkdirs();
		return fileFolderStr;
	}
	
	public static String setPicCacheMkdir(Context context) 
	{
		String fileFolderStr =  null;
		if(checkSDCard())
			fileFolderStr = Environment.getExternalStorageDirectory() + File.separator + "PHOTOEDITOR" + File.separator+"cache";
		else
			fileFolderStr = context.getCacheDir().getAbsolutePath() + File.separator + "PHOTOEDITOR" + File.separator+"cache";
		
		File localFile = new File(fileFolderStr);

		if (!localFile.exists()) 
			localFile.mkdirs();
		return fileFolderStr;
	}
	
	public static String setSaveMkdir(Context context) 
	{
		String fileFolderStr =  null;
		if(checkSDCard())
			fileFolderStr = Environment.getExternalStorageDirectory() + File.separator + "PHOTOEDITOR" + File.separator+"works";
		else
			fileFolderStr = context.getCacheDir().getAbsolutePath() + File.separator + "PHOTOEDITOR" + File.separator+"works";
		
		File localFile = new File(fileFolderStr);

		if (!localFile.exists()) 
		{
			localFile.mkdirs();
		}
		return fileFolderStr;
	}
	
	/**
	 * mkdirs creates the parent res folder and unzip together, so this works before setMkdir has
	 * run.
	 */
	public static String setMkUnzipdir(Context context)
	{
		String fileFolderStr ;
		if(checkSDCard())
		{
			fileFolderStr = Environment.getExternalStorageDirectory() + File.separator + "PHOTOEDITOR" + File.separator + "res"+File.separator+"unzip";
		}
		else
		{
			fileFolderStr = context.getCacheDir().getAbsolutePath() + File.separator + "PHOTOEDITOR" + File.separator + "res"+File.separator+"unzip";
		}
		File localFile = new File(fileFolderStr);

		if (!localFile.exists()) 
		{
			localFile.mkdirs();
		}
		return fileFolderStr;
	}

	/**
	 * Unlike the folder helpers, this never falls back to the cache directory. With no mounted
	 * storage, it skips writing and returns null.
	 */
	public static String saveBitmap(Context context,Bitmap bmp, String picname) 
	{
		String path = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ) 
		{
			File appDir = new File(FileUtil.setSaveMkdir(context));
			if (!appDir.exists()) 
				appDir.mkdirs();

			Date date = new Date();
			// The pattern gives 14 digits, down to the second. Two unnamed saves within the same
			// second get the same file name, and the second write replaces the first.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			String fileName = "";
			// Without a given name, use a timestamped one
			if(null==picname||picname.equals(""))
				fileName = "mf_photoeditor_" + dateFormat.format(date) + ".jpg";
			else 
				fileName=picname;
			
			// A given picname is used as is, so it should carry its own extension. Otherwise it
			// lands under appDir as a relative name.
			File file = new File(appDir.getAbsolutePath(), fileName);
			FileOutputStream fos = null;
			try 
			{
				fos = new FileOutputStream(file);
				// Quality 100 is the highest JPEG setting. compress returns false instead of
				// throwing when encoding fails.
				boolean written = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
				// Set only after close and only if compress wrote the picture, so any failed
				// write leaves the result null.
				if (written)
					path = appDir.getAbsolutePath()+"/"+fileName;
			} 
			catch (FileNotFoundException e) 
			{
				e.printStackTrace();
				Log.i("write error", e.getMessage());
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				Log.i("write error2", e.getMessage());
			}
			finally 
			{
				// Closes the stream when compress or flush threw before the close in the try
				// block. FileOutputStream ignores a second close.
				try 
				{
					if (fos != null) 
						fos.close();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			Utils.MyLog("external storage is not mounted");
		}
		// Null for an unmounted card, a thrown exception or a failed compress.
		return path;
	}
}
