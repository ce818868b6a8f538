package com.calberio.pay.callback;

/**
 * 描述: 初始化回调接口. resutcode 0 成功, 1 失败, resultMsg 回调信息.
 */
public interface CalberioInitCallback {

	public void onInitCallback(int resutcode, String resultMsg);

}
