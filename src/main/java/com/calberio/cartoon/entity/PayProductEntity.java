/*
 * Serializable purchasable product: ids, title, original and current price, day count, rights
 * texts and a recommendation flag.
 */
package com.calberio.cartoon.entity;

import java.io.Serializable;

public class PayProductEntity implements Serializable {
	public int id;
	public String channelId = "";
	public String goodsId = "";
	public String title;
	public double price;
	public double nowPrice;
	public int days;
	public String[] rights;
	public boolean isRecommend;

	/**
	 * Leaves out channelId, title and rights.
	 */
	@Override
	public String toString() {
		return "id = "+id+",price = "+price+",nowPrice = "+nowPrice+",days = "+days+",isRecommend = "+isRecommend +",goodsId = "+goodsId;
	}
}
