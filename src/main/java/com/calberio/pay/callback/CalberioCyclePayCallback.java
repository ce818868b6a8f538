package com.calberio.pay.callback;

import com.calberio.pay.entity.ActionResult;

/**
 * 描述: 包月支付回调接口.
 */
public interface CalberioCyclePayCallback {

	/**
	 * 包月支付回调.
	 * 
	 * @param flag
	 *            结果码.
	 * @param actionResult
	 *            支付结果.
	 * @param msg
	 *            回调信息.
	 */
	public void onCalberioCallBack(int flag, ActionResult actionResult,String msg);

}
