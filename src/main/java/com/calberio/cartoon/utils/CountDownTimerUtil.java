/*
 * Holds three int state codes for a clock: 0 ready, 1 started, 2 paused.
 */
package com.calberio.cartoon.utils;

public class CountDownTimerUtil {

	/**
	 * 准备就绪
	 * 
	 * */
	public final static int PREPARE = 0;
	
	/**
	 * 开始时钟
	 * 
	 * */
	public final static int START = 1;
	
	
	/**
	 * 暂停时钟
	 * 
	 * */
	public final static int PASUSE = 2;
	
	
	
}
