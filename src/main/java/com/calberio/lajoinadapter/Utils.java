/*
 * Static helpers that report whether the device locale's language is Chinese and choose a cache
 * directory, preferring external storage when it is mounted.
 */
package com.calberio.lajoinadapter;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.util.Locale;

public class Utils
{
    public static boolean isZh(Context context)
    {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        Log.d("Calberio_SDK", "－－isZh－－" + language.endsWith("zh"));
        // The test uses endsWith rather than equals, so any language code ending in "zh" counts as
        // Chinese; the result is logged before the branch.
        if (language.endsWith("zh"))
        {
            return true;// 中文环境
        } 
        else 
        {
            return false;// 否则为其他环境
        }
    }
    
    //获取下载目录
    public static String getDownloadPath(final Context context)
	{
		String downloadPath = null;
		
		// Falls back to the internal cache when external storage is not mounted, when the state
		// check throws, or when getExternalCacheDir returns null.
		if (isDiskCacheDir() && context.getExternalCacheDir() != null)
		{
			downloadPath = context.getExternalCacheDir().getAbsolutePath();
		}
		else
		{
			downloadPath = context.getCacheDir().getAbsolutePath();
		}

		return downloadPath;
	}
    
    private static boolean isDiskCacheDir()
	{
		boolean mountStat = false;
		
		try
		{
			mountStat = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		}
		catch (Exception e)
		{
		}
		
		return mountStat;
	}
}
