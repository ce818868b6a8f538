/*
 * A focusable main-page tile that shows a background, an icon and a word image, and animates
 * itself when it gains focus. Images come either from resource ids through setImageRecourse or
 * from a URL through displayImage. onFocusChange drives the rest: it enlarges the whole tile and,
 * while isActAnim is set, drops the icon in with a bounce and then chains a second icon animation.
 * isFocused is the state shared with the animation listeners, which run later and check it to stop
 * the chain once focus has moved away.
 */
package com.calberio.cartoon.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.renmevex.autofitviews.ImageView;
import com.renmevex.autofitviews.RelativeLayout;
import com.calberio.cartoon.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class MainPageTypeView extends RelativeLayout implements
		View.OnFocusChangeListener {

	/**
	 * Mirror of the current focus, read by the animation listeners after the focus event has
	 * returned; it is only updated while isActAnim is true.
	 */
	boolean isFocused = false;
	/**
	 * When false, focus changes only scale the whole tile and the icon animations are skipped.
	 */
	boolean isActAnim = true;

	/**
	 * Created on the first focus gain and reused, so each later focus restarts the same object.
	 */
	Animation scaleAnimation;

	// 跳动动画
	TranslateAnimation jumpAnimation;
	// 缩放动画
	Animation imgScaleAnimation;

	private Context mContext;

	private RelativeLayout mRootLayout;
	private ImageView mImg;
	private ImageView mWordImg;

	public MainPageTypeView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public MainPageTypeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	/**
	 * Shared by both constructors; inflates view_main_type into this layout, so the three child
	 * lookups below depend on that layout's ids.
	 */
	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.view_main_type, this,
				true);
		setFocusable(true);
		setClickable(true);

		mRootLayout = (RelativeLayout) findViewById(R.id.layout_root);
		mImg = (ImageView) findViewById(R.id.img_type);
		mWordImg = (ImageView) findViewById(R.id.img_word);

		setBackgroundColor(Color.TRANSPARENT);

		// The tile listens to its own focus, so the effects in onFocusChange run whenever focus
		// arrives or leaves.
		setOnFocusChangeListener(this);
	}

	public void setIsActAnim(boolean isAct) {
		this.isActAnim = isAct;
	}

	// 显示图片
	public void displayImage(String url) {
		// Loading is asynchronous; only a successful load changes the root background, so on
		// failure or cancellation the previous background stays.
		ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri,
					View view, Bitmap bmp) {
				mRootLayout.setBackgroundDrawable(new BitmapDrawable(bmp));
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	/**
	 * A zero id means none: a zero bg leaves the root background unchanged, while a zero img or
	 * word hides that image with GONE. An unknown id throws from setBackgroundResource, which is
	 * caught and printed, so ids after it in this order are not applied.
	 */
	public void setImageRecourse(int bg , int img , int word){
		
		try{
			
			if (bg != 0) {
				mRootLayout.setBackgroundResource(bg);
			}
			if (img != 0) {
				mImg.setBackgroundResource(img);
			}else{
				mImg.setVisibility(View.GONE);
			}
			if(word != 0){
				mWordImg.setBackgroundResource(word);
			}else{
				mWordImg.setVisibility(View.GONE);
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onFocusChange(View view, boolean hasFocus) {

		if (hasFocus) {

			setBackgroundResource(R.drawable.hover);

			// Scales from 1.0 to 1.1 about the centre over 300 ms; setFillAfter keeps the tile at
			// 1.1 after the end until clearAnimation runs on blur.
			if (scaleAnimation == null) {
				scaleAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				scaleAnimation.setDuration(300);
				scaleAnimation.setFillAfter(true);
				scaleAnimation.setRepeatCount(0);
			}
			startAnimation(scaleAnimation);

		} else {
			// Losing focus restores the transparent background, and clearAnimation drops the kept
			// 1.1 scale at once.
			setBackgroundColor(Color.TRANSPARENT);
			clearAnimation();
		}

		if (isActAnim) {

			this.isFocused = hasFocus;
			if (hasFocus) {

				if (jumpAnimation == null) {
					// Moves the icon from 50 pixels above its place down to it over 2000 ms; the
					// bounce interpolator makes it rebound on landing.
					jumpAnimation = new TranslateAnimation(0f, 0, -50f, 0);
					jumpAnimation.setDuration(2000);
					jumpAnimation.setRepeatCount(0);
					jumpAnimation.setRepeatMode(Animation.RESTART);
					jumpAnimation.setInterpolator(new BounceInterpolator());
				}

				if (imgScaleAnimation == null) {
					imgScaleAnimation = AnimationUtils.loadAnimation(mContext,
							R.anim.scale_type_icon);
				}

				// 动画播放完后，进行下一个动画(采用监听动画结束事件实现)
				jumpAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Focus may have left during the 2 s drop; then the chain stops here,
						// otherwise the icon goes on with the scale_type_icon animation.
						if (!MainPageTypeView.this.isFocused) {
							mImg.clearAnimation();
						} else {
							mImg.startAnimation(imgScaleAnimation);
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						if (!MainPageTypeView.this.isFocused) {
							mImg.clearAnimation();
						}
					}

				});

				// Both listeners are set again on every focus gain, replacing the previous ones on
				// the reused animation objects.
				imgScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						if (!MainPageTypeView.this.isFocused) {
							mImg.clearAnimation();
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						if (!MainPageTypeView.this.isFocused) {
							mImg.clearAnimation();
						}
					}
				});

				// The jump starts the chain; imgScaleAnimation is only started from the jump's end
				// callback.
				mImg.startAnimation(jumpAnimation);

			} else {
				// Cancel before clearing so neither animation runs on; isFocused is already false,
				// so their end callbacks do not restart the chain.
				if (jumpAnimation != null) {
					jumpAnimation.cancel();
				}

				if (imgScaleAnimation != null) {
					imgScaleAnimation.cancel();
				}

				mImg.clearAnimation();
				
				// Drops the tile scale too, repeating the clear done above for the blur case.
				this.clearAnimation();
			}
		}

	}

}
