/*
 * Stand-in for the pay SDK's synthesis pay engine (com.calberio.pay.control.PayEngine): there is no
 * billing service here. Init succeeds; every payment answers failed (iAnswerCode) and clears
 * CalberioPayment.bIsPaying so the user can try again; orders are kept for the order query.
 */
package com.calberio.pay.control;

import android.app.Activity;
import android.content.Context;

import com.calberio.pay.callback.CalbeRioCallBack;
import com.calberio.pay.callback.CalberioInitCallback;
import com.calberio.pay.entity.CalberioPayEntity;
import com.calberio.pay.entity.ConfigInfo;
import com.calberio.pay.entity.PayResult;
import com.calberio.pay.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class PayEngine {

	/**
	 * The billing answer for payments, the monthly auth check and cycle pay (PaymentLogic):
	 * 1 = failed / unpaid. Nothing in main code or stubs changes it; only a test may set 0 (paid),
	 * from the test package com.calberio.pay.control or by reflection.
	 */
	static int iAnswerCode = 1;

	/** Config passed to initPay, read by PaymentLogic. */
	static ConfigInfo configInfo;

	/** CP order id -> answer given for it. */
	private static final Map<String, Integer> orders = new HashMap<String, Integer>();

	public static void initPay(Activity activity, String appId, String appKey,
			String payChannelId, ConfigInfo info, CalberioInitCallback callback) {
		LogUtil.d("PayEngine initPay appId = " + appId + ", payChannelId = "
				+ payChannelId);
		configInfo = info;
		callback.onInitCallback(0, "综合支付初始化成功");
	}

	public static void startPay(Context context, CalberioPayEntity payEntity,
			CalbeRioCallBack<PayResult> callBack) {
		int code = iAnswerCode;
		orders.put(payEntity.getStrCPOrderId(), code);
		PayResult result = new PayResult();
		result.strCPOrderId = payEntity.getStrCPOrderId();
		result.setResultInfo(code, code == 0 ? "支付成功" : "支付失败");
		LogUtil.d("PayEngine startPay " + result);
		CalberioPayment.bIsPaying = false;
		callBack.onCalberioCallBack(code, result);
	}

	public static void startQueryOrderInfo(Context context, String CPOrderId,
			CalbeRioCallBack<PayResult> queryResultCallback) {
		Integer code = orders.get(CPOrderId);
		PayResult result = new PayResult();
		result.strCPOrderId = CPOrderId;
		if (code == null) {
			result.setResultInfo(3, "订单不存在");
		} else {
			result.setResultInfo(code, code == 0 ? "支付成功" : "支付失败");
		}
		queryResultCallback.onCalberioCallBack(result.iResultCode, result);
	}

}
