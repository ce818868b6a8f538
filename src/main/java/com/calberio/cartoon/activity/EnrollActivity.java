/*
 * Shows a welcome screen on a fixed background with a bold hint, app name and date, and a single
 * button that closes it. initView binds the four views and fills the date, while the analytics
 * calls in onResume and onPause mark when the page is visible.
 */
package com.calberio.cartoon.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calberio.cartoon.R;
import com.calberio.cartoon.common.BaseActivity;
import com.calberio.cartoon.common.CalberioCartoonApp;
import com.calberio.cartoon.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 欢迎页面，显示当前日期
 */
public class EnrollActivity extends BaseActivity {

    private TextView mTvHint, mTvApp, mTvDate;
    private Button mBtnWelcome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActivityBackground(R.drawable.bg_enroll);
        setContentView(R.layout.activity_enroll);

    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * No message is acted on here.
     */
    @Override
    protected void handleMsg(Message msg) {

    }

    @Override
    protected void initView() {
        mTvHint = (TextView) findViewById(R.id.tv_hint);
        mTvApp = (TextView) findViewById(R.id.tv_app);
        mTvDate = (TextView) findViewById(R.id.tv_date);
        mBtnWelcome = (Button) findViewById(R.id.btn_welcome);

        // Fake bold only changes how the text is painted, so the three labels look bold without a
        // bold font.
        mTvHint.getPaint().setFakeBoldText(true);
        mTvApp.getPaint().setFakeBoldText(true);
        mTvDate.getPaint().setFakeBoldText(true);
        // The date comes from the login result's nowTime, not the device clock.
        // CalberioCartoonApp.mLoginResult must be set before this page opens.
        mTvDate.setText(CommonUtils.getDate(CalberioCartoonApp.mLoginResult.nowTime));

        mBtnWelcome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing is the button's only action; finish() ends this page and returns to the
                // previous activity in the back stack.
                finish();
            }
        });

    }

}
