package com.calberio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calberio.pay.util.LogUtil;

/**
 * 描述: 游戏安装包安装广播接收器, registered by CalberioPayment.init for ACTION_PACKAGE_ADDED
 * (data scheme "package"); logs the package that was installed.
 */
public class InstallPackageBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
			LogUtil.d("package installed: "
					+ intent.getData().getSchemeSpecificPart());
		}
	}

}
