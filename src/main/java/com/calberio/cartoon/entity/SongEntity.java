/*
 * Plain holder for a song's id, title and image URL.
 */
package com.calberio.cartoon.entity;

public class SongEntity {
	public String id;
	public String title;
	public String imgUrl;

}
