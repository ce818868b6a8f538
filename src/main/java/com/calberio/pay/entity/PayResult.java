/*
 * Result of a payment or an order query, tagged with the CP order id.
 */
package com.calberio.pay.entity;

/**
 * 描述: 支付/订单查询结果. iResultCode 0 成功.
 */
public class PayResult {

	/** CP订单号 */
	public String strCPOrderId;

	public int iResultCode;

	public String strResultMsg;

	/**
	 * Sets the code and message together; the order id is set separately through its public field.
	 */
	public void setResultInfo(int resultCode, String resultMsg) {
		iResultCode = resultCode;
		strResultMsg = resultMsg;
	}

	@Override
	public String toString() {
		return "PayResult [strCPOrderId=" + strCPOrderId + ", iResultCode="
				+ iResultCode + ", strResultMsg=" + strResultMsg + "]";
	}

}
