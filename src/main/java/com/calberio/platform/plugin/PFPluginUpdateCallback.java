/*
 * Receives the result of PFPluginManager.updateApk; errorCode reuses the PluginInstallErrorCode
 * values.
 */
package com.calberio.platform.plugin;

public interface PFPluginUpdateCallback {
	void onUpdatePluginSuccess(String apkName);
	void onUpdatePluginFailed(String apkName, int errorCode);
}
