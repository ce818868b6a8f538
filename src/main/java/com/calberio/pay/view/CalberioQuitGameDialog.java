package com.calberio.pay.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.calberio.pay.callback.CalberioQuitGameListener;
import com.calberio.pay.entity.QuitGameDetailEntity;
import com.calberio.pay.util.ResouceLoad;
import com.lajoindata.sdk.LDataCenter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 描述: 退出游戏推荐对话框 (layout calberio_pay_quit_game_dialog). Shows the recommendation
 * background over the exit question; the quit button ends the game like the system exit dialog,
 * the back key closes the dialog.
 */
public class CalberioQuitGameDialog extends Dialog {

	/** CalberioPayment.init caches the background under this name in the files dir. */
	private static final String BG_FILE_NAME = "calberioRecommGamePic.png";

	public CalberioQuitGameDialog(final Activity activity,
			QuitGameDetailEntity detailEntity,
			final CalberioQuitGameListener quitGameListener, int theme) {
		super(activity, theme);
		setContentView(ResouceLoad.getLayoutResource(activity,
				"calberio_pay_quit_game_dialog"));

		// 背景图: the cached file, or the address itself while it is not downloaded yet
		ImageView ivBg = (ImageView) findViewById(ResouceLoad.getIdResource(
				activity, "bg_layout"));
		File bgFile = new File(activity.getFilesDir(), BG_FILE_NAME);
		String bgUri = bgFile.exists() ? "file://" + bgFile.getAbsolutePath()
				: detailEntity.getBackgroundPicUrl();
		ImageLoader.getInstance().displayImage(bgUri, ivBg);

		Button btnQuit = (Button) findViewById(ResouceLoad.getIdResource(
				activity, "calberio_btn_quit"));
		btnQuit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (quitGameListener != null) {
					quitGameListener.onGameFinish();
				}

				dismiss();

				//确定后, 进行数据监控.
				LDataCenter.getInstance(activity).pagePause();

				System.exit(0);
			}
		});
		btnQuit.requestFocus();
	}

}
