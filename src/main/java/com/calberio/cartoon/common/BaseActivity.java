/*
 * Base class for the app's activities. Each activity is registered with CalberioCartoonApp on
 * create and unregistered on destroy. The subclass's initView runs as soon as a layout resource is
 * set, and mHandler messages are routed to handleMsg. On destroy the waiting dialog is closed and
 * pending handler messages are dropped.
 */
package com.calberio.cartoon.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * 所有页面的基类：
 * setContentView 之后调用 initView()，mHandler 的消息交给 handleMsg()，
 * 提供 Toast、等待框和窗口背景，并把自己登记到应用的页面列表中。
 */
public abstract class BaseActivity extends Activity {

    /**
     * The handler is created while the activity is being constructed on the main thread, so
     * handleMsg runs on the UI thread.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleMsg(msg);
        }
    };

    private ProgressDialog mWaitingDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalberioCartoonApp.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideWaitingDlg();
        if (mHandler != null) {
            // Clearing queued messages and callbacks stops handleMsg from running after the
            // activity is gone.
            mHandler.removeCallbacksAndMessages(null);
        }
        CalberioCartoonApp.removeActivity(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Only this int overload calls initView; content set through the other setContentView
        // overloads does not trigger it.
        initView();
    }

    /** 处理 mHandler 收到的消息 */
    protected abstract void handleMsg(Message msg);

    /** 布局设置后初始化控件 */
    protected abstract void initView();

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected void showWaitingDlg() {
        if (mWaitingDlg == null) {
            mWaitingDlg = new ProgressDialog(this);
            mWaitingDlg.setMessage("加载中，请稍候...");
        }
        // A finishing activity gets no dialog, and a dialog that is already showing is not shown
        // again.
        if (!mWaitingDlg.isShowing() && !isFinishing()) {
            mWaitingDlg.show();
        }
    }

    protected void hideWaitingDlg() {
        if (mWaitingDlg != null && mWaitingDlg.isShowing()) {
            mWaitingDlg.dismiss();
        }
    }

    /** 用图片资源作为窗口背景 */
    protected void setActivityBackground(int resId) {
        getWindow().setBackgroundDrawableResource(resId);
    }

    /** 用位图作为窗口背景 */
    protected void setActivityBackground(Bitmap bitmap) {
        getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
    }
}
