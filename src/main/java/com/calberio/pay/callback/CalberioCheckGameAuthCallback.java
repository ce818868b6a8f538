package com.calberio.pay.callback;

/**
 * resultId is 1 when the config file disables payment (CalberioPayment.checkGameAuth).
 */
public interface CalberioCheckGameAuthCallback{
	
	public void onCheckResult(int resultId, String msg);
}
