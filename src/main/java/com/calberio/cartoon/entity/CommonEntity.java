/*
 * Serializable list entry that may be a game, video, cartoon or song. TYPE holds one of the four
 * TYPE_ constants and starts as TYPE_GAME. game_type starts at 0, and game_size and contentJson
 * start empty.
 */
package com.calberio.cartoon.entity;

import java.io.Serializable;

public class CommonEntity implements Serializable {
	public static final int TYPE_GAME = 0x100;
	public static final int TYPE_VIDEO = 0x300;
	public static final int TYPE_CARTOON = 0x200;
	public static final int TYPE_SONG = 0x400;
	
	public int id;
	public String title;
	public String imgUrl;
	public String closeImgUrl;
	public String subTitle;
	public int TYPE = TYPE_GAME;
	public int game_type = 0;
	public String game_size = "";
	public String contentJson = "";
	public int videoId;
	public int typeId;
	public int vd_id;	
	public String gameLabel;
	public String isVip;
	public String address;
	
	
}
