/*
 * Static helpers for bitmap loading, mm:ss formatting, view-tree search, focus scaling, launching
 * WYPlayActivity, file checks, date strings, usage reporting to LDataCenter and storage checks.
 * The class keeps no state of its own. isInViewTree builds on getAllChild, isAllowDownLoad on
 * getAvailSize, and both LDataCenter helpers on getCurrentDate. The LDataCenter helpers also read
 * the logged-in user and brand from CalberioCartoonApp statics.
 */
package com.calberio.cartoon.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.calberio.cartoon.activity.WYPlayActivity;
import com.calberio.cartoon.common.CalberioCartoonApp;
import com.calberio.cartoon.entity.RecordItemEntity;
import com.lajoindata.sdk.LDataCenter;
import com.lajoindata.sdk.entity.GameDataEntity;
import com.lajoindata.sdk.entity.VodDataEntity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CommonUtils {

	/**
	 * Decodes a raw resource as RGB_565, two bytes per pixel with no alpha, and closes the stream
	 * after decoding. BitmapFactory returns null if the data cannot be decoded.
	 */
	public static Bitmap readBitMap(Context context, int resId){
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * Formats milliseconds as mm:ss, rounded to the nearest second. Minutes are not capped at 60,
	 * so an hour gives "60:00".
	 */
	public static String timeParse(long duration) { 
		
		 String time = "" ; 
		 
		 // Rounds to whole seconds: 125,600 becomes 126,000, which gives minute 2 and second 6, so
		 // the result is "02:06".
		 duration = (duration + 500) / 1000 * 1000 ; 
		 
		 long minute = duration / 60000 ; 
		 
		 long seconds = duration % 60000 ; 
		 
		 // seconds is already a multiple of 1000 here, so this rounding is exact.
		 long second = Math.round((float)seconds/1000) ; 
		 
		 if( minute < 10 ){ 
			 
			 time += "0" ; 
			 
		 } time += minute+":" ; 
		 
		 if( second < 10 ){ 
			 
			 time += "0" ; 
			 
		 } 
		 
		 time += second ; 
		 
		 return time ; 
	 
	}
	
	/**
	 * Builds a depth-first, pre-order list of every descendant, with each group listed before its
	 * own children. The root itself is not included, and a null group gives null.
	 */
	private static ArrayList<View> getAllChild(ViewGroup viewgroup){

		ArrayList<View> arrayList = null;
		
		if(viewgroup != null){
			arrayList = new ArrayList<View>();
			for(int i = 0; i < viewgroup.getChildCount(); i++){
				View childView = viewgroup.getChildAt(i);
				if(childView instanceof ViewGroup){
					arrayList.add(childView);
					arrayList.addAll(getAllChild((ViewGroup) childView));
				}else {
					arrayList.add(childView);
				}
				
			}
		}
		return arrayList;
	}

	/**
	 * 判断指定view是否在指定viewgroup里面
	 * @param viewgroup 父控件
	 * @param view 判断的view
	 * @return view存在 返回true 否则返回false
	 */
	public static boolean isInViewTree(ViewGroup viewgroup, View view){
		
		boolean isInViewTree = false;
		if(viewgroup != null && view != null){
			
			// The list is non-null because viewgroup was checked. A view equal to viewgroup itself
			// gives false, since the root is not in the list.
			ArrayList<View> arrayList = getAllChild(viewgroup);
			
			if(arrayList.contains(view)){
				isInViewTree = true;
			}
			
		}
		return isInViewTree;
	}
	
	/**
	 * 设置焦点缩放动画效果
	 * 
	 * @param hasFocus
	 *            焦点
	 * @param view
	 *            执行动画的view
	 * @param x
	 *            x方向缩放
	 * @param y
	 *            y方向缩放
	 */
	public static void performFocusScale(boolean hasFocus, View view, float x,
			float y) {
		// On focus the view is raised and scaled to x and y with an overshoot of tension 3.8. On
		// focus loss it eases back to scale 1. Both animations run for 250 ms.
		ViewPropertyAnimator propertyAnimator = view.animate();
		if (hasFocus) {
			view.bringToFront();
			propertyAnimator.setInterpolator(new OvershootInterpolator(3.8F));
			propertyAnimator.scaleX(x).scaleY(y).setDuration(250).start();
		} else {
			propertyAnimator.setInterpolator(new DecelerateInterpolator());
			propertyAnimator.scaleX(1f).scaleY(1f).setDuration(250).start();
		}
	}
	
	public static String getVersionName(Context context) {
		PackageManager vPackageManager = context.getPackageManager();
		PackageInfo vPackageInfo = null;
		// Stays "" when the package lookup fails.
		String versionName = "";
		try {
			vPackageInfo = vPackageManager.getPackageInfo(
					context.getPackageName(), PackageManager.GET_ACTIVITIES);
			versionName = vPackageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}
	
	/**
	 * 跳转到全屏播放页面
	 * @param cxt
	 * @param vid
	 * @param isNeedVip：需要vip播放权限
	 */
	public static void startPlayActivityByVid(Context cxt, String vid, int isNeedVip, String url){
		// A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity, so the flag is
		// added only in that case; otherwise 0 adds nothing.
		cxt.startActivity(new Intent(cxt, WYPlayActivity.class).putExtra("data_type", Constants.TYPE_VIDEO_ID).putExtra("vd_id", vid).putExtra("_isNeedVip", isNeedVip).putExtra("_imgUrl", url)
				.addFlags(cxt instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK));
	}
	/**
	 * The same launch, without the "_isNeedVip" extra.
	 */
	public static void startPlayActivityByVid(Context cxt, String vid, String url){
		cxt.startActivity(new Intent(cxt, WYPlayActivity.class).putExtra("data_type", Constants.TYPE_VIDEO_ID).putExtra("vd_id", vid).putExtra("_imgUrl", url)
				.addFlags(cxt instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK));
	}
	/**
	 * 从记时记录跳转到播放页面
	 * @param cxt
	 * @param record
	 */
	public static void startPlayActivityByRecordVid(Context cxt, RecordItemEntity record){
		// Sends the whole record under "record_data" with TYPE_RECORD_ENTITY. Unlike the vid
		// overloads, it adds no task flag.
		cxt.startActivity(new Intent(cxt, WYPlayActivity.class).putExtra("data_type", Constants.TYPE_RECORD_ENTITY).putExtra("record_data", record));
	}
	
	/**
	 * 获取应用缓存目录
	 * 
	 * @param argContext
	 * @return
	 */
	public static String getDownloadPath(Context argContext) {
		return argContext.getCacheDir().getAbsolutePath();
	}

	/**
	 * Reports whether external storage is mounted. Any exception counts as not mounted.
	 */
	private static boolean isDiskCacheDir() {
		boolean result = false;
		try {
			result = Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState());
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Directories report false, so true means an existing non-directory.
	 */
	public static boolean fileExist(String path) {
		File file = new File(path);
		if (file.isDirectory()) {
			return false;
		}
		return file.exists();
	}
	
	/**
	 * Directories are refused with false. Otherwise it returns the result of File.delete, which is
	 * false when nothing was deleted.
	 */
	public static boolean deleteFile(String path) {
		File file = new File(path);
		if (!file.isDirectory()) {
			return file.delete();
		}
		return false;
	}

	/**
	 * 所有人可读，仅本应用可写（安装程序需读取）
	 * 
	 * @param argFilePath
	 */
	public static boolean modifyFilePermissions(String argFilePath) {
		try {
			// chmod 644 gives the owner read and write and everyone else read. The result is true
			// only when the process exits with 0; any exception, including interruption while
			// waiting, yields false.
			return Runtime.getRuntime().exec(new String[] { "chmod", "644", argFilePath }).waitFor() == 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Calendar.MONTH is zero-based, hence the +1. Month and day are not zero-padded, unlike
	 * getCurrentDate.
	 */
	public static String getDate(){
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1; 
        int day = cal.get(Calendar.DATE);
        return year + "-" + month + "-" + day;
    }
	
	/**
	 * Parses yyyy-MM-dd HH:mm:ss in the default time zone and returns true when that moment is at
	 * or before nowTime, given in epoch milliseconds. Text that fails to parse gives false.
	 */
	public static boolean checkPastStatus(String pastTimeStr, long nowTime){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = sdf.parse(pastTimeStr);
            long pastTime = date.getTime();
            if(pastTime <= nowTime) return true;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }
	/**
	 * Takes epoch seconds, not milliseconds, and multiplies by 1000 before formatting as
	 * yyyy-MM-dd.
	 */
	public static String getDate(long pastTime){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String sd = sdf.format(new Date(pastTime * 1000));
        return sd;
    }
	
	public static String getCurrentDate(){
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");  
		Date curDate    =   new    Date(System.currentTimeMillis());  
		return sdf.format(curDate);
	}
	
	/**
	 * CalberioCartoonApp.mLoginResult must be set before this call, because its userid is read
	 * directly.
	 */
	public static void addLDataCenterVideo(Context context, String vid){
		VodDataEntity vodDataEntity = new VodDataEntity();
		vodDataEntity.vid = vid;
		vodDataEntity.date = getCurrentDate();
		vodDataEntity.userId = CalberioCartoonApp.mLoginResult.userid;
		vodDataEntity.brand = CalberioCartoonApp.brand;
		LDataCenter.getInstance(context).addVodData(vodDataEntity);
	}
	public static void addLDataCenterGame(Context context, String gameId, boolean isValid, boolean isFree){
		GameDataEntity gameDataEntity = new GameDataEntity();
		gameDataEntity.gameId = gameId;
		gameDataEntity.date = getCurrentDate();
		gameDataEntity.userId = CalberioCartoonApp.mLoginResult.userid;
		gameDataEntity.brand = CalberioCartoonApp.brand;
		// isValid true is stored as 0 and false as 1, while isFree maps true to 1 and false to 0.
		if(isValid){
			gameDataEntity.isValid = 0;
		}else {
			gameDataEntity.isValid = 1;
		}
		if(isFree){
			gameDataEntity.isFreePlay = 1;
		}else {
			gameDataEntity.isFreePlay = 0;
		}
		LDataCenter.getInstance(context).addGameData(gameDataEntity);
	}
	
	/**
	 * Reads only the first line of /proc/cpuinfo and returns the text after its first colon and
	 * the whitespace that follows. Returns null when that separator is absent or the file cannot
	 * be read.
	 */
	public static String getCpuName() {
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            br.close();
            String[] array = text.split(":\\s+", 2);
            if (array.length >= 2) {
                return array[1];
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
		
        return null;
    }
  
    /** 
     * 获得指定路径的剩余容量，即可用大小 
     *  
     * @return 
     */  
    public static long getAvailSize(Context context, File path) {  
        StatFs stat = new StatFs(path.getPath());  
        long blockSize = stat.getBlockSize();  
        long availableBlocks = stat.getAvailableBlocks();  
        // Available blocks times block size; both factors are long, so the product is computed in
        // long.
        long availSize = availableBlocks * blockSize;  
        return availSize;  
    }  

    public static boolean isAllowDownLoad(Context context){
    	long freeSize = getAvailSize(context, Environment.getDataDirectory()); 
		// The log shows whole MiB, truncated by integer division.
		LogUtil.log("system freeSize = " + (freeSize / 1024 / 1024));
		// 350 * 1024 * 1024 is 367,001,600 bytes, which still fits in an int. Free space of
		// exactly that amount counts as not enough.
		if(freeSize > 350 * 1024 * 1024){
			return true;
		}else {
			return false;
		}
    }
    
}
