/*
 * Forwards the "name" extra of each received broadcast to a PluginBroadcastHandler. setHandler
 * must be called before the first broadcast, since onReceive uses the handler without a null
 * check.
 */
package com.calberio.platform.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PFPluginBroadcastReceiver extends BroadcastReceiver {

	private PluginBroadcastHandler handler;
	
	public PFPluginBroadcastReceiver() {
	
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String pluginName = intent.getStringExtra("name");
		handler.onReceiveBroadCastMessage(pluginName);
	}
	
	public void setHandler(PluginBroadcastHandler mHandler) {
		handler = mHandler;
	}
	
	public static interface PluginBroadcastHandler {
		void onReceiveBroadCastMessage(String pluginName);
	}

}
