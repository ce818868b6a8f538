/*
 * Displays a time obtained from a SystemTime helper: onCreate inflates the layout, starts the
 * request, and the listener's done callback logs the returned long and writes it into the text
 * view.
 */
package com.example.timetest1;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.widget.TextView;

import com.calberio.cartoon.R;
import com.thtf.aios.SSO.SystemTime;

public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// Declared final so the anonymous listener below can capture it.
		final TextView textView = (TextView)findViewById(R.id.tv_server_time);
		SystemTime systemTime = new SystemTime(this);
		systemTime.getServerTime(new SystemTime.AsynTaskListener() {
			@Override
			public void done(long time) {
				Log.e("TEST", time + "1111");
				textView.setText("" + time);
			}
			
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}
}
