/*
 * Serializable episode, as held in CartoonEntity.videoList.
 */
package com.calberio.cartoon.entity;

import java.io.Serializable;

public class VideoEntity implements Serializable {
	public String vd_id;
	public String id;
	public String title = "";
	public String imgUrl = "";
	public String playUrl = "";
	public String duration = "";
    /**
     * Unless a caller changes them, every instance starts with isNeedVip 2 and tryPlayTime 30.
     */
    public int isNeedVip = 2;
    public int tryPlayTime = 30;
    public int sort;
    
    public VideoEntity(){
    	
    }
    
    /**
     * Sets only the title; all other fields keep their defaults.
     */
    public VideoEntity(String title){
    	this.title = title;
    }
}
