/*
 * Receives the outcome of a network request, either a result object or an error message.
 */
package com.calberio.pay.callback;

/**
 * 描述: 网络请求回调.
 */
public interface HttpRequestListener {

	public void onRequestSucccess(Object object);

	public void onRequestFailed(String errorMsg);

}
