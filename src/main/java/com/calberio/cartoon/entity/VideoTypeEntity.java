/*
 * Plain pair of a numeric video type id and its title.
 */
package com.calberio.cartoon.entity;

public class VideoTypeEntity {
	public int typeId;
	public String title;
}
