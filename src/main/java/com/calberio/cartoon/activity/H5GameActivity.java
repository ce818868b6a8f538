/*
 * Shows an HTML5 game in a full-page WebView. onCreate sets the layout, and BaseActivity then runs
 * initView, which configures the WebView and loads the URL passed as the gameUrl extra. Navigation
 * inside the page is kept in the same WebView. The WebView's resume, pause and destroy follow the
 * activity lifecycle, alongside the Umeng page statistics.
 */
package com.calberio.cartoon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calberio.cartoon.R;
import com.calberio.cartoon.common.BaseActivity;
import com.calberio.cartoon.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * H5 游戏：在 WebView 中打开 intent 的 gameUrl
 */
public class H5GameActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_game);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
        // This is sent on every resume, so each return to the game page broadcasts
        // action.stop.music.
        sendBroadcast(new Intent("action.stop.music"));
        mWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWebView.destroy();
    }

    @Override
    protected void handleMsg(Message msg) {

    }

    @Override
    protected void initView() {
        // The view is assigned before the URL check, so onDestroy's mWebView.destroy() still has a
        // view when an empty gameUrl finishes the page.
        mWebView = (WebView) findViewById(R.id.web_game);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // 游戏内的跳转留在本页面
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps the navigation in this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });

        String gameUrl = getIntent().getStringExtra("gameUrl");
        LogUtil.d("H5GameActivity gameUrl = " + gameUrl);
        if (TextUtils.isEmpty(gameUrl)) {
            showToast("数据有误！");
            finish();
            return;
        }
        mWebView.loadUrl(gameUrl);
        mWebView.requestFocus();
    }
}
