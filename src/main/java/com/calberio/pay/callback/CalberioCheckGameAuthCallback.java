package com.calberio.pay.callback;

/**
 * In the shown code resultId is 1 when the config file disables payment.
 */
public interface CalberioCheckGameAuthCallback{
	
	public void onCheckResult(int resultId, String msg);
}
