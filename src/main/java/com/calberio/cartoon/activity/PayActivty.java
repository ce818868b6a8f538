/*
 * Starts a payment flow as a three-step chain on the payment SDK singleton: init with the app id
 * and key, then checkGameAuth, then startCyclePay, each launched only from the previous step's
 * callback when its code is 0. Any other code at init or auth stops the chain without a log or
 * finishing the screen.
 */
package com.calberio.cartoon.activity;

import android.os.Bundle;
import android.os.Message;

import com.calberio.cartoon.common.BaseActivity;
import com.calberio.cartoon.common.CalberioCartoonApp;
import com.calberio.cartoon.utils.LogUtil;
import com.calberio.pay.callback.CalberioCheckGameAuthCallback;
import com.calberio.pay.callback.CalberioCyclePayCallback;
import com.calberio.pay.callback.CalberioInitCallback;
import com.calberio.pay.control.CalberioPayment;
import com.calberio.pay.entity.ActionResult;
import com.umeng.analytics.MobclickAgent;

public class PayActivty extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CalberioPayment.getInstance().init(this, CalberioCartoonApp.appId, CalberioCartoonApp.appKey, 
				"", 
		new CalberioInitCallback() {

			@Override
			public void onInitCallback(int code, String message) {
				if (code == 0) {
					CalberioPayment.getInstance().checkGameAuth(
							new CalberioCheckGameAuthCallback() {
						@Override
								public void onCheckResult(int code,String message) {
									if (code == 0) {
										CalberioPayment.getInstance().startCyclePay(new CalberioCyclePayCallback() {
											
											@Override
											public void onCalberioCallBack(int code, ActionResult act,
													String message) {
												if (code == 0) 
													LogUtil.d("支付成功");
												// Only code 1 closes the screen; code 0 just logs
												// and the activity stays open.
												if (code == 1) {
													LogUtil.d("支付失败");
													PayActivty.this.finish();
												}
											}
										});
									}
							}
						});
				}
			}
		});

	}

	/**
	 * No views or messages of its own; the screen exists to host the SDK calls.
	 */
	@Override
	protected void handleMsg(Message msg) {
		
	}

	@Override
	protected void initView() {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}
}
