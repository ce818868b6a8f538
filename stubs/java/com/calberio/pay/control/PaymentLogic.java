/*
 * Stand-in for the pay SDK's payment logic (com.calberio.pay.control.PaymentLogic): channel id from
 * the config, game mode cached from the config, a local sign-in that stores the user's open id, and
 * the monthly auth check and cycle pay, which answer PayEngine.iAnswerCode (unpaid) and clear
 * CalberioPayment.bIsPaying.
 */
package com.calberio.pay.control;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.calberio.pay.callback.CalberioCheckGameAuthCallback;
import com.calberio.pay.callback.CalberioCyclePayCallback;
import com.calberio.pay.callback.CalberioLogicCallback;
import com.calberio.pay.callback.HttpRequestListener;
import com.calberio.pay.entity.ActionResult;
import com.calberio.pay.util.LogUtil;
import com.calberio.pay.util.PreferencesPayUtils;
import com.calberio.pay.util.StringUtil;

import java.util.UUID;

public class PaymentLogic {

	/**
	 * The channel of this build is the one its config file names.
	 */
	public static String getChannelId(Activity activity, String payChannel) {
		return payChannel;
	}

	/**
	 * Caches the game mode of the config passed to PayEngine.initPay and answers it on the main
	 * thread.
	 */
	public static void asynQueryGameMode(String appid, String channelId,
			String brand, final HttpRequestListener listener) {
		final String gameMode = PayEngine.configInfo.getGameInfo().isCycleGame() ? "cycleGame"
				: "normalGame";
		PreferencesPayUtils.putString(CalberioPayment.mActivity, "game_mode", gameMode);
		LogUtil.d("gameMode of " + appid + "/" + channelId + "/" + brand + " = " + gameMode);
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				listener.onRequestSucccess(gameMode);
			}
		});
	}

	/**
	 * Signs the user in locally: the open id is cpUserId when given, otherwise the one kept from an
	 * earlier login or a new one; it is stored as "user_open_id".
	 */
	public static void userLogin(Activity activity, String appId, String appKey,
			String cpUserId, CalberioLogicCallback calberioLogicCallback) {
		String openId = cpUserId;
		if (StringUtil.isEmpty(openId)) {
			openId = PreferencesPayUtils.getString(activity, "user_open_id", "");
		}
		if (StringUtil.isEmpty(openId)) {
			openId = UUID.randomUUID().toString();
		}
		PreferencesPayUtils.putString(activity, "user_open_id", openId);
		calberioLogicCallback.onLogicCallback(0, openId);
	}

	public static void checkGameAuth(CalberioCheckGameAuthCallback callback) {
		int code = PayEngine.iAnswerCode;
		CalberioPayment.bIsPaying = false;
		callback.onCheckResult(code, code == 0 ? "已订购" : "未订购");
	}

	public static void CyclePay(CalberioCyclePayCallback callback) {
		ActionResult cyclePayResult = new ActionResult();
		cyclePayResult.iErrorCode = PayEngine.iAnswerCode;
		cyclePayResult.strErrorMsg = cyclePayResult.iErrorCode == 0 ? "包月支付成功" : "包月支付失败";
		CalberioPayment.bIsPaying = false;
		callback.onCalberioCallBack(cyclePayResult.iErrorCode, cyclePayResult,
				cyclePayResult.strErrorMsg);
	}

}
