/*
 * A progress dialog for downloads or updates. The constructor reads the display size, and onCreate
 * uses it to scale a 1000 by 570 window to screens that are not 1080 pixels tall. Callers then
 * push a percentage into the bar and a text label. The bar and label setters need onCreate to have
 * run first.
 */
package com.calberio.cartoon.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calberio.cartoon.R;
import com.calberio.lajoinadapter.StringUtil;

public class DownloadDialog extends AlertDialog {

	private TextView tv_download_tv, tv_progress,tv_renmevex;
	private ProgressBar download_progress;
	private Context context;
	private int displayWidth;
	private int displayHeight;
	private boolean isUpdata;

	/**
	 * The display size is read here, before onCreate uses it in scaleToDisplay.
	 */
	public DownloadDialog(Context context, boolean isUpdata) {
		super(context);
		this.context = context;
		readDisplaySize(context);
		this.isUpdata = isUpdata;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_dialog);
		initView();
	}

	private void initView() {
		tv_download_tv = (TextView) findViewById(R.id.tv_download_tv);
		download_progress = (ProgressBar) findViewById(R.id.download_progress);
		tv_progress = (TextView) findViewById(R.id.tv_progress);
		tv_renmevex =  (TextView)findViewById(R.id.tv_renmevex);

		// In update mode the heading is a fixed string. Otherwise it comes from
		// StringUtil.getString(9).
		if (isUpdata) {
			tv_download_tv.setText("正在升级中...请稍后");
		}else{
			tv_download_tv.setText(StringUtil.getString(9));
		}

		tv_renmevex.setText(context.getResources().getString(R.string.update_progress));
		// A max of 100 makes setProgressValue take a percentage from 0 to 100.
		download_progress.setMax(100);


		Window window = this.getWindow();
		android.view.WindowManager.LayoutParams params = window
				.getAttributes();
		// A null result means the display is exactly 1080 tall, so the unscaled 1000 by 570 is
		// used.
		if(scaleToDisplay(1000, 570) != null){
			params.width = scaleToDisplay(1000, 570)[0];
			params.height = scaleToDisplay(1000, 570)[1];
		}else{
			params.width = 1000;
			params.height = 570;
		}
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
	}

	/**
	 * There is no null check here, so calling this before onCreate throws a NullPointerException.
	 */
	public void setProgressValue(int value) {
		download_progress.setProgress(value);
	}

	public void setTvProgress(String text) {
		tv_progress.setText(text);
	}

	/**
	 * Before onCreate the text is not applied, and the call only logs.
	 */
	public void setTvText(String str) {
		if (tv_download_tv != null) {
			tv_download_tv.setText(str);
		} else {
			Log.d("xgp", "tv_download_tv==null");
		}

	}

	/**
	 * Parses Point.toString, which has the form "Point(x, y)". For "Point(1920, 1080)", the first
	 * piece "Point(1920" loses its first 6 characters to give 1920. The second piece " 1080)"
	 * loses the closing parenthesis and is trimmed to give 1080.
	 */
	public void readDisplaySize(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Point point = new Point();
		wm.getDefaultDisplay().getSize(point);
		String scaleInfo = point.toString();
		String w = scaleInfo.split(",")[0];
		String h = scaleInfo.split(",")[1];
		displayWidth = Integer.parseInt(w.substring(6, w.length()));
		displayHeight = Integer.parseInt(h.substring(0, h.length() - 1).trim());


	}

	/**
	 * Scales by displayHeight / 1080. With a height of 720 the scale is 1.5, so 1000 by 570
	 * becomes 666 by 380 after truncation. At exactly 1080 it returns null.
	 */
	public int[] scaleToDisplay(int width, int height) {


		int[] sizes = null;

		if (displayHeight!=1080){
			float scale = 1080f / displayHeight;

			int tempW = (int) (width / scale);
			int tempH = (int) (height / scale);

			sizes = new int[] {tempW,tempH};

		}
		return sizes;

	}
}
