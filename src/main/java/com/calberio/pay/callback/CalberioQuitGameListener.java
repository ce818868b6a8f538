package com.calberio.pay.callback;

/**
 * 描述: 退出游戏监听, called when the user confirms leaving the game, before the process ends.
 */
public interface CalberioQuitGameListener {

	public void onGameFinish();

}
