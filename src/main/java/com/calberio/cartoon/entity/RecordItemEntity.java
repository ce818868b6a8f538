/*
 * Serializable play-history record for one video. Strings start empty, and index and progress
 * start at 0. HistoryFragment lists these and hands a clicked one to
 * CommonUtils.startPlayActivityByRecordVid.
 */
package com.calberio.cartoon.entity;

import java.io.Serializable;

public class RecordItemEntity implements Serializable {
    public String cartoonId = ""; //cartoonId
    public int playIndex = 0; //播放档位
    public int playProgress = 0; //播放进度
    public String vid = ""; //视频id
    public String imagePath = ""; //视频图片路径
    public String title = ""; //视频标题
    public String playUrl = ""; //视频播放地址
    public String date = ""; //日期记录

    /**
     * HistoryFragment logs this on a click; it prints only vid, title and playProgress.
     */
    @Override
    public String toString() {
        return "vid = " + vid + " / title = " + title + " / playProgress = " + playProgress;
    }


}
