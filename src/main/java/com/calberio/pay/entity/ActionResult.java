package com.calberio.pay.entity;

/**
 * 描述: 包月支付结果. iErrorCode 0 成功.
 */
public class ActionResult {

	public int iErrorCode;

	public String strErrorMsg;

}
