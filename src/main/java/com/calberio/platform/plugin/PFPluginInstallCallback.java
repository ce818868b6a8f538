/*
 * Receives the result of PFPluginManager.installApk; errorCode is one of the
 * PluginInstallErrorCode values.
 */
package com.calberio.platform.plugin;

public interface PFPluginInstallCallback {
	void onInstallPluginSuccess(String apkName);
	void onInstallPluginFailed(String apkName, int errorCode);
}
