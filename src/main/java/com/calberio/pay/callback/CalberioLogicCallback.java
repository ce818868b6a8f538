/*
 * Callback that carries a numeric result code and a message from login logic.
 */
package com.calberio.pay.callback;

public interface CalberioLogicCallback {
	
	public void onLogicCallback(int resultId, String msg);

}
