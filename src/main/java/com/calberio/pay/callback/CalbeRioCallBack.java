package com.calberio.pay.callback;

/**
 * 描述: 通用回调接口（支付、订单查询）.
 */
public interface CalbeRioCallBack<T> {

	/**
	 * @param flag
	 *            结果码, 0 成功
	 * @param result
	 *            结果
	 */
	public void onCalberioCallBack(int flag, T result);

}
