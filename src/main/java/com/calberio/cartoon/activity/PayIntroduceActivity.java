/*
 * Shows a payment page for VIP products. initView logs in with the app's openid on a background
 * thread, loads the product list and builds up to three product buttons. Focusing a button fills
 * the rights list, and clicking it posts message 1001 to handleMsg. handleMsg either rejects the
 * click for a current VIP or calls startPay, which initializes the payment SDK, logs the user into
 * it, then starts the order. A successful payment is reported to the server on another thread,
 * followed by a fresh login and a jump to EnrollActivity. isCanClick is shared by the click
 * listener, handleMsg, the failure paths and onResume to block repeated payment clicks.
 */
package com.calberio.cartoon.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.renmevex.autofitviews.Button;
import com.renmevex.autofitviews.ImageButton;
import com.renmevex.autofitviews.ImageView;
import com.renmevex.autofitviews.LinearLayout;
import com.renmevex.autofitviews.TextView;
import com.calberio.cartoon.R;
import com.calberio.cartoon.common.BaseActivity;
import com.calberio.cartoon.common.CalberioCartoonApp;
import com.calberio.cartoon.entity.LoginResultEntity;
import com.calberio.cartoon.entity.PayProductEntity;
import com.calberio.cartoon.utils.CommonUtils;
import com.calberio.cartoon.utils.ContentManager;
import com.calberio.cartoon.utils.LogUtil;
import com.calberio.cartoon.view.FrameLayout;
import com.calberio.cartoon.view.PayButton;
import com.calberio.pay.callback.CalbeRioCallBack;
import com.calberio.pay.callback.CalberioInitCallback;
import com.calberio.pay.callback.CalberioLogicCallback;
import com.calberio.pay.control.CalberioPayment;
import com.calberio.pay.entity.CalberioPayEntity;
import com.calberio.pay.entity.PayResult;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * ---------------------
 * 支付界面,包含一个对话框界面
 * ---------------------
 */
public class PayIntroduceActivity extends BaseActivity {

    /**
     * Payment buttons are added here with absolute margins, and it also serves as the focus-zoom
     * shadow callback for each button.
     */
    private FrameLayout mLayoutRoot;

    private ImageView mIvHint;
    /**
     * Holds the expiry date text when the login result has a positive pastTime; otherwise it is
     * set to an empty string.
     */
    private TextView mTvPastTime;

    /**
     * Holds one TextView per right string of the focused product and is rebuilt on every focus
     * change.
     */
    private LinearLayout mLayouotRights;
    /**
     * Overlay opened by the about-us button; while it is shown, dispatchKeyEvent hides it and
     * consumes the key.
     */
    private ViewGroup mDlgView;
    private Button mBtnDismiss;
    private ImageButton mBtnAboutUs;

    /**
     * Filled on the background thread in initView; only the first three entries get buttons.
     */
    List<PayProductEntity> mDataList;
    /**
     * Buttons in product order, kept so refreshView can reapply the VIP tag.
     */
    List<PayButton> mBtnList;
    /**
     * Written from background threads (the first login and the re-login after payment) and read on
     * the UI thread; stays null until a login succeeds.
     */
    LoginResultEntity mLoginResult;

    /**
     * Pixel layout values for the buttons. Button i gets left margin 180 + i*(354+35), so the
     * three buttons sit at 180, 569 and 958.
     */
    static final int LEFT_MARGIN = 180;
    static final int TOP_MARGIN = 120;
    static final int BOTTOM_MARGIN = 70;
    static final int BTN_MARGIN = 35;
    //普通按钮的宽高
    static final int BTN_WIDTH = 354;
    static final int BTN_HEIGHT = 214;

    // for VIP meta data
    private int type;
    private String source;
    /**
     * Only the exact value "isTry" makes the back key send the finish broadcast.
     */
    private String isTry;

    /**
     * Click guard. It is cleared when a click is accepted and set again on resume, on the
     * already-VIP rejection and on every payment failure path; a successful payment leaves it
     * cleared.
     */
    private boolean isCanClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_introduce);

        LogUtil.log("支付详情页面" + CalberioCartoonApp.openid);

        Intent intent = getIntent();

        // Type 1 reads _cartoonId as a string, 3 reads _source as a string, 0 uses "0", and 2
        // reads _source as an int and converts it; any other type leaves source null.
        type = intent.getIntExtra("_type", 0);

        if (type == 1) {
            source = intent.getStringExtra("_cartoonId");
            LogUtil.log("类型是视频，cartoonId==" + source);
        } else if (type == 3) {
            source = intent.getStringExtra("_source");
            LogUtil.log("类型是活动，_source==" + source);
        } else if (type == 0) {
            source = "0";
            LogUtil.log("类型是默认，_source==" + source);
        } else if (type == 2) {
            source = String.valueOf(intent.getIntExtra("_source", 0));
            LogUtil.log("类型是游戏，_source==" + source);
        }

        isTry = intent.getStringExtra("_isTry");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Payment clicks are re-enabled each time the page comes back to the foreground.
        isCanClick = true;
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);

        // Skipped until a login has produced a result, so refreshView only runs with a non-null
        // login.
        if (mLoginResult != null) {
            refreshView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void handleMsg(Message msg) {
        switch (msg.what) {
            case 1001:
                // In this class isVipNow is set to the negation of hasPast. A current VIP gets a
                // hint instead of a new payment, and the guard is released so the page stays
                // usable.
                if (CalberioCartoonApp.isVipNow) {
                    showToast(getString(R.string.hint_vip_now));
                    isCanClick = true;
                } else {
                    PayProductEntity data = (PayProductEntity) msg.obj;
                    startPay(data);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any key event, including key-up and back, only hides the dialog while it is visible and
        // is not passed on.
        if (mDlgView.isShown()) {
            mDlgView.setVisibility(View.GONE);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // For trial entries, back first sends the broadcast and then falls through to the
            // normal key handling.
            if (isTry != null && isTry.equals("isTry")) {
                Intent intent = new Intent("com.action.WYPFINSH");
                sendBroadcast(intent);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initView() {

        mBtnAboutUs = (ImageButton) findViewById(R.id.btn_about_us);
        mLayoutRoot = (FrameLayout) findViewById(R.id.layout_root);
        mIvHint = (ImageView) findViewById(R.id.img_hint);
        mLayouotRights = (LinearLayout) findViewById(R.id.layout_rights);
        mTvPastTime = (TextView) findViewById(R.id.time_past);
        mDlgView = (ViewGroup) findViewById(R.id.view_dlg);
        mBtnDismiss = (Button) mDlgView.findViewById(R.id.btn_know);

        mBtnAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDlgView.setVisibility(View.VISIBLE);
            }
        });

        mBtnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDlgView.setVisibility(View.GONE);
            }
        });

        //获得支付详情并登录
        showWaitingDlg();
        new Thread() {
            @Override
            public void run() {
                //登录
                mLoginResult = ContentManager.login(CalberioCartoonApp.openid);

                if (mLoginResult != null) {
                    LogUtil.d("get loginResult :  " + mLoginResult.toString());

                    CalberioCartoonApp.mLoginResult = mLoginResult;
                    // VIP means the subscription has not passed; this global is what handleMsg
                    // checks before paying.
                    CalberioCartoonApp.isVipNow = !mLoginResult.hasPast;

                    //	所有支付项
                    mDataList = ContentManager.getAllProducts(CalberioCartoonApp.openid, CalberioCartoonApp.channelId);

                    // A null list and an empty list are handled the same way, with a toast and no
                    // buttons.
                    if (mDataList != null && mDataList.size() > 0) {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                initPayProductViews();
                            }
                        });
                    } else { // 没有取得支付项
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                hideWaitingDlg();
                                showToast("无数据！！");
                            }
                        });
                    }

                } else {//登录失败
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            hideWaitingDlg();
                            showToast("用户登录失败！！");
                        }
                    });
                }
            }
        }.start();
    }

    private void initPayProductViews() {
        // Backgrounds are indexed by button position; three entries match the loop's limit of
        // three buttons.
        int[] bgs = {R.drawable.pay_btn1, R.drawable.pay_btn3, R.drawable.pay_btn4};

        if (mLoginResult != null && mLoginResult.pastTime > 0) {// 显示到期时间
            mTvPastTime.setText("(到期时间： " + CommonUtils.getDate(mLoginResult.pastTime) + " )");
            mIvHint.setBackgroundResource(R.drawable.img_vip_hint);
        } else {
            mTvPastTime.setText("");
            mIvHint.setBackgroundResource(R.drawable.img_pay_hint);
        }

        //初始化支付按钮监听
        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing a product button replaces the rights list with that product's rights; a
                // button without data leaves the list as it is.
                if (hasFocus && v instanceof PayButton) {
                    PayProductEntity data = ((PayButton) v).getData();
                    if (data != null) {
                        initRightsViews(data.rights);
                    }
                }
            }
        };

        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The guard is also cleared for a non-PayButton view, but a PayButton with null
                // data returns before clearing it.
                if (isCanClick) {
                    if (v instanceof PayButton) {
                        PayProductEntity data = ((PayButton) v).getData();
                        if (data == null) {
                            return;
                        }
                        Message msg = new Message();
                        msg.what = 1001;
                        msg.obj = data;
                        mHandler.sendMessage(msg);
                    }
                    // 按钮防重复点击
                    isCanClick = false;
                } else {
                    LogUtil.log("支付按钮重复点击无效");
                }
            }
        };

        // The waiting dialog is closed here because this method runs from the posted success path
        // of initView.
        hideWaitingDlg();

        // The list is reused across calls and only holds the buttons of the latest build.
        if (mBtnList == null) {
            mBtnList = new ArrayList<PayButton>();
        } else {
            mBtnList.clear();
        }

        //创建变化的Button
        for (int i = 0; i < mDataList.size() && i <= 2; i++) {
            PayButton temp = new PayButton(PayIntroduceActivity.this);
            android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(
                    android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                    android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.width = BTN_WIDTH;
            lp.height = BTN_HEIGHT;
            lp.topMargin = TOP_MARGIN;
            lp.bottomMargin = BOTTOM_MARGIN;
            lp.leftMargin = LEFT_MARGIN + i * (BTN_WIDTH + BTN_MARGIN);
            // The last button, whichever comes first of the final product and the third slot, also
            // gets a right margin of 180. With two products, i=1 gets rightMargin 180.
            if (i == mDataList.size() - 1 || i == 2) {
                lp.rightMargin = LEFT_MARGIN;
            }

            // 待认为添加button的背景图
            temp.setBackgroundResource(bgs[i]);
            mLayoutRoot.addView(temp, lp);

            mBtnList.add(temp);
            temp.setData(mDataList.get(i));
            //设置焦点放大
            temp.setShadowCallback(mLayoutRoot);
            // The product is stored both as the button's data and as its tag.
            temp.setTag(mDataList.get(i));
            LogUtil.d("PayButton setData :  " + mDataList.get(i).toString());
            LogUtil.log("PayButton setData :  " + mDataList.get(i).toString());
            LogUtil.d("mLoginResult.vipId :  " + mLoginResult.vipId);
            // The button whose product id equals the user's vipId shows tag 1, but only while the
            // subscription has not passed.
            if (mLoginResult != null && mLoginResult.vipId == mDataList.get(i).id) {
                // 待认为显示VIP图标
                if (!mLoginResult.hasPast) {
                    temp.showTag(1);
                }
            }

            temp.setOnFocusChangeListener(focusListener);
            temp.setOnClickListener(clickListener);

            // 初始化权益
            if (i == 0) {
                // Focusing the first button fires focusListener, which fills the rights list for
                // the first product.
                temp.requestFocus();
            }

        }
    }

    private void initRightsViews(String[] rights) {
        // The list is cleared before the null check, so null rights leave it empty.
        mLayouotRights.removeAllViews();
        if (rights == null) {
            return;
        }
        // setCompoundDrawables draws with the bounds as given, so the bounds are set to the
        // intrinsic minimum size. One drawable instance is shared by every row.
        Drawable drawable = getResources().getDrawable(R.drawable.rights_dot);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        for (String right : rights) {
            TextView tvRight = new TextView(PayIntroduceActivity.this);
            android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = 40;

            tvRight.getPaint().setFakeBoldText(true);
            tvRight.setTextSize(40);
            // ARGB colour string with full alpha.
            tvRight.setTextColor(Color.parseColor("#fffff159"));
            tvRight.setText(right);
            tvRight.setPadding(5, 5, 5, 5);
            tvRight.setCompoundDrawables(drawable, null, null, null);
            tvRight.setCompoundDrawablePadding(10);

            //设置字体阴影
            tvRight.setShadowLayer(2, 2, 2, Color.parseColor("#ff3e1e03"));
            mLayouotRights.addView(tvRight, lp);
        }
    }

    /**
     * Reapplies the expiry text and VIP tag from the current mLoginResult. It runs on resume,
     * which picks up a re-login done after payment. Tags are only added here, never removed.
     */
    private void refreshView() {
        if (mLoginResult != null && mLoginResult.pastTime > 0) {
            mTvPastTime.setText("(到期时间： " + CommonUtils.getDate(mLoginResult.pastTime) + " )");
            mIvHint.setBackgroundResource(R.drawable.img_vip_hint);
        } else {
            mTvPastTime.setText("");
            mIvHint.setBackgroundResource(R.drawable.img_pay_hint);
        }

        if (mBtnList != null && mBtnList.size() > 0) {
            for (PayButton temp : mBtnList) {
                if (mLoginResult != null
                        && mLoginResult.vipId == temp.getData().id) {
                    // 显示VIP图标
                    if (!mLoginResult.hasPast) {
                        temp.showTag(1);
                    }
                }
            }
        }
    }

    private void startPay(final PayProductEntity entity) {
        LogUtil.d("startPay -- ");
        // Three asynchronous steps run in sequence: SDK init, SDK user login with the openid, then
        // startPay posted to the UI thread.
        CalberioPayment.getInstance().init(PayIntroduceActivity.this, CalberioCartoonApp.appId,
                CalberioCartoonApp.appKey, "", new CalberioInitCallback() {
                    @Override
                    public void onInitCallback(int code, String message) {
                        if (code == 0) {
                            // 以 openid 登录支付SDK，startPay 需要登录后的用户ID
                            CalberioPayment.getInstance().userLogin(PayIntroduceActivity.this, CalberioCartoonApp.appId,
                                    CalberioCartoonApp.appKey, CalberioCartoonApp.openid, new CalberioLogicCallback() {
                                @Override
                                public void onLogicCallback(int resultId, String msg) {
                                    // Only resultId 0 proceeds. Any other value re-enters
                                    // onInitCallback with that nonzero code, which takes the else
                                    // branch: a failure toast and a released guard.
                                    if (resultId == 0)
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    CalberioPayEntity payEntity = new CalberioPayEntity();
                                    payEntity.setiCount(1);

                                    // The order id is "cartoon_" plus the current time in
                                    // milliseconds.
                                    payEntity.setStrCPOrderId("cartoon_" + System.currentTimeMillis());

                                    payEntity.setStrGoodsId(entity.goodsId);
                                    // The price is sent as the decimal string of nowPrice.
                                    payEntity.setStrPrice(entity.nowPrice + "");

                                    LogUtil.d("发起支付 -- " + payEntity.toString());

                                    CalberioPayment.getInstance().startPay(PayIntroduceActivity.this, payEntity,
                                            new CalbeRioCallBack<PayResult>() {
                                                @Override
                                                public void onCalberioCallBack(int code, PayResult payResult) {
                                                    LogUtil.d("--onCalberioCallBack--" + payResult.toString());
                                                    // On success the guard stays cleared. The price is
                                                    // reported in cents, so nowPrice 12.5 gives
                                                    // Math.round(1250.0) = 1250.
                                                    if (code == 0) {
                                                            showToast("支付成功");

                                                            // 上报支付结果

                                                        referPayResult(payResult.strCPOrderId, entity.id,
                                                                (int) Math.round(entity.nowPrice * 100.0), type, source);
                                                    } else {
                                                        showToast("支付失败");
                                                        isCanClick = true;
                                                    }
                                                }
                                            });
                                }
                            });
                                    else // 登录失败与初始化失败一样提示
                                        onInitCallback(resultId, msg);
                                }
                            });
                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showToast("支付失败");
                                    isCanClick = true;
                                }
                            });
                        }
                    }
                });
    }

    private void referPayResult(final String orderId, final int typeId, final int price,
                                final int type, final String source) {
        new Thread() {

            @Override
            public void run() {

                // Blocking server call on its own thread. The shown code acts only on success; a
                // failure is only logged, with no toast, and the guard stays cleared.
                boolean isReferSuccess = ContentManager.referPayResult(CalberioCartoonApp.openid, orderId, typeId,
                        price, type, source);

                if (isReferSuccess) {
                    LogUtil.d("referPayResult -- success");
                    // 重新登录
                    mLoginResult = ContentManager.login(CalberioCartoonApp.openid);
                    if (mLoginResult != null) {

                        LogUtil.d("get loginResult :  " + mLoginResult.toString());

                        CalberioCartoonApp.mLoginResult = mLoginResult;
                        CalberioCartoonApp.isVipNow = !mLoginResult.hasPast;

                        //跳转到登录页
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(new Intent(PayIntroduceActivity.this, EnrollActivity.class));
                            }
                        }, 1000);


                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showToast("重新登录失败！！");
                            }
                        });
                    }
                } else {
                    LogUtil.d("referPayResult -- failed");
                }
            }
        }.start();
    }

}
