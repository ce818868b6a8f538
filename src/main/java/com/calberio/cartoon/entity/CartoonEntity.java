/*
 * Serializable cartoon series with poster images, the text shown under its title, an episode
 * count, a summary, an age range, and its episodes as VideoEntity objects.
 */
package com.calberio.cartoon.entity;

import java.io.Serializable;
import java.util.List;

public class CartoonEntity implements Serializable {
	public String id;
	public String title;
	public String posterUrl; //竖海报
	public String bgUrl;  //横海报
	public String labels;// 标题下的标签列表  按，区分
	public String region; // 标题下的地区及内容
	public String actor;  // 标题下的演员列表按，区分
	public int total_count;   //总集数
	public String sketch;
	public String fit_age;  //适应年龄
	public String type_id;
	public List<VideoEntity> videoList;
}
