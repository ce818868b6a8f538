/*
 * Serializable daily-task entry linking a video to an image and a time; hasFinish starts false.
 */
package com.calberio.cartoon.entity;

import java.io.Serializable;

public class DayTaskEntity implements Serializable {
	public String vd_id;//播放id
	public String video_id;//视频id
	public String imgUrl;
	public String time;
	public boolean hasFinish = false;
	public String video_name;//视频名称
}
