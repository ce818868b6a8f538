/*
 * Holds the count, CP order id, goods id and price of a payment request. Only the order id has a
 * getter, and toString prints all four fields.
 */
package com.calberio.pay.entity;

/**
 * 描述: 发起支付的信息.
 */
public class CalberioPayEntity {

	/** 购买数量 */
	private int iCount;

	/** CP订单号 */
	private String strCPOrderId;

	/** 商品ID */
	private String strGoodsId;

	/** 价格 */
	private String strPrice;

	public void setiCount(int iCount) {
		this.iCount = iCount;
	}

	public String getStrCPOrderId() {
		return strCPOrderId;
	}

	public void setStrCPOrderId(String strCPOrderId) {
		this.strCPOrderId = strCPOrderId;
	}

	public void setStrGoodsId(String strGoodsId) {
		this.strGoodsId = strGoodsId;
	}

	public void setStrPrice(String strPrice) {
		this.strPrice = strPrice;
	}

	/**
	 * toString is the only way to read the count, goods id and price back out.
	 */
	@Override
	public String toString() {
		return "CalberioPayEntity [iCount=" + iCount + ", strCPOrderId="
				+ strCPOrderId + ", strGoodsId=" + strGoodsId + ", strPrice="
				+ strPrice + "]";
	}

}
