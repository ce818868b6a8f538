/*
 * Shared broadcast action strings, plus the int codes that the play screen's "data_type" extra
 * takes.
 */
package com.calberio.cartoon.utils;

/* 全局常量 */
public class Constants {
	
	public static final String ISNEW = "com.action.ISNEW";
	
	public static final String WYPFINSH = "com.action.WYPFINSH";
	
	public static final String TRYTIMERRESET = "com.action.TRYTIMERRESET";
	
	public static final String TRYTIMERSTART = "com.action.TRYTIMERSTART";
	
	public static final String TRYTIMERPAUSE = "com.action.TRYTIMERPAUSE";
	
	public static final String TRYTIMEREND = "com.action.TRYTIMEREND";
	
	/**
	 * RemindFragment sends this after it stores a new reminder interval.
	 */
	public static final String TIMERRESET = "com.action.TIMERRESET";
	
	public static final String TIMERSTART = "com.action.TIMERSTART";
	
	public static final String TIMERPAUSE = "com.action.TIMERPAUSE";
	
	public static final String TIMEREND = "com.action.TIMEREND";
	
	public static final String START_BG_MUSIC = "action.start.music";
	
	public static final String STOP_BG_MUSIC = "action.stop.music";
	/**
	 * 跳转播放页面 用vid请求视频播放地址
	 */
	public static final int TYPE_VIDEO_ID = 256;
	
	/**
	 * 跳转播放页面 用视频实体
	 */
	public static final int TYPE_VIDEO_ENTITY = 512;
	
	/**
	 * 跳转播放页面 用动漫实体
	 */
	public static final int TYPE_CARTOON_ENTITY = 1024;
	
	/**
	 *  跳转播放页面 用记时记录
	 */
	public static final int TYPE_RECORD_ENTITY = 768;
}
