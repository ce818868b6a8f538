/*
 * Serializable subpage entry: image, video name and id, and integer style, type, VIP type and sort
 * fields.
 */
package com.calberio.cartoon.entity;

import java.io.Serializable;

public class SubpageEntity implements Serializable {
	public String imgUrl;
	public String video_name;
	public String video_id;
	public int style_id;
	public int type;
	public int vip_type;
	public int sort;
}
