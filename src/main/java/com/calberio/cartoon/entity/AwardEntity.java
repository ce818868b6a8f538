/*
 * Serializable award record with a numeric id, an image URL and a time string.
 */
package com.calberio.cartoon.entity;

import java.io.Serializable;

public class AwardEntity implements Serializable {
	public int id;
	public String imgUrl;
	public String time;
}
