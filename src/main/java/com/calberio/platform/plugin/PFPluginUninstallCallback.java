/*
 * Notified by PFPluginManager.uninstallApk once the deletion step has run; there is no failure
 * callback.
 */
package com.calberio.platform.plugin;

public interface PFPluginUninstallCallback {
	//卸载完毕
	void onPluginUninstallFinished(String apkName);
}
