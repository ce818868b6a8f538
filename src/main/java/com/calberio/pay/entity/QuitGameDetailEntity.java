/*
 * Says whether the quit-game recommendation dialog should appear and which background picture it
 * uses; toString prints both values.
 */
package com.calberio.pay.entity;

/**
 * 描述: 退出游戏推荐对话框信息.
 */
public class QuitGameDetailEntity {

	/** 是否弹出推荐对话框 */
	private boolean showRecommendDialog;

	/** 对话框背景图地址 */
	private String backgroundPicUrl;

	/**
	 * This is false until setShowRecommendDialog(true) is called.
	 */
	public boolean isShowRecommendDialog() {
		return showRecommendDialog;
	}

	public void setShowRecommendDialog(boolean showRecommendDialog) {
		this.showRecommendDialog = showRecommendDialog;
	}

	public String getBackgroundPicUrl() {
		return backgroundPicUrl;
	}

	public void setBackgroundPicUrl(String backgroundPicUrl) {
		this.backgroundPicUrl = backgroundPicUrl;
	}

	@Override
	public String toString() {
		return "QuitGameDetailEntity [showRecommendDialog="
				+ showRecommendDialog + ", backgroundPicUrl="
				+ backgroundPicUrl + "]";
	}

}
