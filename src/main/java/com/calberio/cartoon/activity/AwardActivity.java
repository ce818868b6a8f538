/*
 * Shows a promotional award popup whose poster is fetched on a worker thread from the actId intent
 * extra. The enter button leads a VIP user into a three-page phone-number flow inside a
 * ViewFlipper (input, confirm, thanks), while anyone else is sent to the payment page with _type 3
 * and actId as the source. Moving between the pages goes through displayTarget, which works on the
 * shared number field. On the thanks page it submits the number together with the award id on
 * another worker thread. A successful submission posts message 101 to mHandler, which shows a
 * confirmation toast.
 */
package com.calberio.cartoon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.renmevex.autofitviews.Button;
import com.renmevex.autofitviews.EditText;
import com.renmevex.autofitviews.ImageView;
import com.renmevex.autofitviews.TextView;
import com.calberio.cartoon.R;
import com.calberio.cartoon.common.CalberioCartoonApp;
import com.calberio.cartoon.entity.AwardEntity;
import com.calberio.cartoon.utils.CheckStringUtils;
import com.calberio.cartoon.utils.ContentManager;
import com.calberio.cartoon.utils.LogUtil;
import com.calberio.cartoon.utils.SharedPreferenceUtils;
import com.calberio.cartoon.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public class AwardActivity extends Activity {

    private ViewGroup mLayoutPoster;
    private ImageView mIvPoster;
    private Button mBtnEnter;
    private ViewGroup mLayoutEdit;
    private TextView mTvTitle;
    private ViewFlipper mViewFlipper;
    private EditText mEtNumber;
    private TextView mTvNumber;
    private Button mBtnOk;
    private Button mBtnAffirm;
    private Button mBtnEdit;
    private Button mBtnKnow;

    private AwardEntity mAwardData;
    
    /**
     * Created during construction on the main thread, so handleMessage runs on the UI thread even
     * when the submit thread sends the message; 101 is sent only after a successful submission.
     */
    private Handler mHandler = new Handler() {  
    	
        public void handleMessage(Message msg) {  
        	switch(msg.what) {   
        	case 101:
        		Toast.makeText(AwardActivity.this, "绑定手机成功", Toast.LENGTH_SHORT).show();
				break;
        	default:
        		break;
        	}
        }

    }; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CalberioCartoonApp.addActivity(this);
		LogUtil.log("打开限时特惠弹窗");
		setContentView(R.layout.activity_award);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName()); //统计页面
		MobclickAgent.onResume(this);   //统计时长
		// Repeats the choice made in initView on every resume, so the enter button follows the
		// current value of isVipNow.
		try {
			if(CalberioCartoonApp.isVipNow) {
				mBtnEnter.setBackgroundResource(R.drawable.bg_enter_award);
			}else {
				mBtnEnter.setBackgroundResource(R.drawable.bg_enter_pay);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName()); //保证 onPageEnd 在onPause 之前调用
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CalberioCartoonApp.removeActivity(this);
	}

	protected void initView() {
		mLayoutPoster = (ViewGroup) findViewById(R.id.layout_poster);
		mIvPoster = (ImageView) findViewById(R.id.img_poster);
		mBtnEnter = (Button) findViewById(R.id.btn_enter);
		mLayoutEdit = (ViewGroup) findViewById(R.id.layout_edit_number);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mViewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
		// The number-entry layout stays hidden until a VIP user presses enter.
		mLayoutEdit.setVisibility(View.GONE);
		if(CalberioCartoonApp.isVipNow) {
			mBtnEnter.setBackgroundResource(R.drawable.bg_enter_award);
		}else {
			mBtnEnter.setBackgroundResource(R.drawable.bg_enter_pay);
		}
		final String actId = getIntent().getStringExtra("actId");
		mBtnEnter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The VIP check happens at click time, so it uses the value current when the
				// button is pressed.
				if(CalberioCartoonApp.isVipNow) {
					mLayoutPoster.setVisibility(View.GONE);
					mLayoutEdit.setVisibility(View.VISIBLE);
					// initEditLayout must run before displayTarget, because displayTarget uses the
					// fields it binds, such as mEtNumber.
					initEditLayout();
					displayTarget(0);
				}else {
					//跳转支付
					LogUtil.log("点击跳转支付页面=="+actId);
					startActivity(new Intent(
	    					AwardActivity.this, PayIntroduceActivity.class)
							.putExtra("_type", 3)
							.putExtra("_source", actId));
					finish();
				}
			}
		});
		
		// A null actId is passed through to getAwardInfo unchanged.
		LogUtil.d("get actId = "+actId);
		 new Thread() {
	            @Override
	            public void run() {
	                // mAwardData stays null if the fetch fails; in that case a toast is shown and
	                // the later submission in displayTarget(2) is skipped.
	                mAwardData = ContentManager.getAwardInfo(actId);
	                runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(null != mAwardData) {
								ImageLoader.getInstance().displayImage(mAwardData.imgUrl, mIvPoster,
										CalberioCartoonApp.mRoundOptions);
							}else {//处理异常及无数据
								ToastUtil toast = new ToastUtil();
								toast.Short(AwardActivity.this, getString(R.string.hint_getdata_failed))
										.setToastBackground(0xFFFFFFFF,R.drawable.bg_toast).show();
							}
						}
					});
	            }
	        }.start();
	}
	
	private void initEditLayout() {
		mEtNumber = (EditText) findViewById(R.id.editor_number);
		mTvNumber = (TextView) findViewById(R.id.tv_number);
		mBtnOk = (Button) findViewById(R.id.btn_edit_ok);
		mBtnAffirm = (Button) findViewById(R.id.btn_ok);
		mBtnEdit = (Button) findViewById(R.id.btn_edit);
		mBtnKnow = (Button) findViewById(R.id.btn_know);
		mEtNumber.getPaint().setFakeBoldText(true); // 加粗
		mTvNumber.getPaint().setFakeBoldText(true); 
		
		// Prefills the input with the last saved number.
		number = SharedPreferenceUtils.getPhoneNumber(AwardActivity.this);
		mEtNumber.setText(number);
		
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				number = mEtNumber.getText().toString().trim();
				// The trimmed input is checked with isMobileNO before the confirm page is shown;
				// an invalid number keeps the user on the input page with a hint toast.
				if(CheckStringUtils.isMobileNO(number)) {
					displayTarget(1);
				}else {
					ToastUtil toast = new ToastUtil();
					toast.Short(AwardActivity.this, getString(R.string.hint_right_number))
						.setToastBackground(0xFFFFFFFF,R.drawable.bg_toast).show();
				}
			}
		});
		
		mBtnAffirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The number is saved only if it is longer than 10 characters; for example, an
				// 11-digit mobile number is saved. The thanks page is shown either way.
				if(!TextUtils.isEmpty(number) && number.length() > 10) {
					SharedPreferenceUtils.savePhoneNumber(AwardActivity.this ,number);
				}
				displayTarget(2);
			}
		});
		
		mBtnEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				displayTarget(0);
			}
		});
		
		mBtnKnow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	String number = "";
	
	/**
	 * Page 0 is input, page 1 is confirm and page 2 is thanks plus submission; any other value
	 * leaves the view unchanged.
	 */
	private void displayTarget(int target){
		switch(target) {
		case 0:
			mViewFlipper.setDisplayedChild(0);
			mTvTitle.setText(getString(R.string.title_input_number));
			mEtNumber.requestFocus();
			break;
		case 1:
			// The text is set before flipping so the confirm page shows the number just entered.
			mTvNumber.setText(number);
			mViewFlipper.setDisplayedChild(1);
			mTvTitle.setText(getString(R.string.title_affrim_number));
			break;
		case 2:
			mViewFlipper.setDisplayedChild(2);
			mTvTitle.setText(getString(R.string.title_thanks));
			 new Thread() {
		            @Override
		            public void run() {
		            	// Submission needs both award data and a non-empty number; a failed
		            	// submission is only logged and shows no message to the user.
		            	if(null != mAwardData && !TextUtils.isEmpty(number)) {
		            		LogUtil.log("活动ID是=="+mAwardData.id);
		            		boolean isReferSuccess = ContentManager.referPhoneNumber(CalberioCartoonApp.openid,number,mAwardData.id);
		            		if(isReferSuccess) {
		            			mHandler.sendEmptyMessage(101);
		            		}
		            		LogUtil.d("--referPhoneNumber issuccess --"+isReferSuccess);
		            		LogUtil.log("--referPhoneNumber issuccess --"+isReferSuccess);
		            	}
		            }
			 }.start();
			break;
		}
	}
	

}
