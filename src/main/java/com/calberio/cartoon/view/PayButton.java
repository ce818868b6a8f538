/*
 * A focusable button for one payment product, built from the view_pay_button layout. setData fills
 * the title, a struck-through original price and the current price from a PayProductEntity and
 * keeps the entity for getData. The tag image starts invisible and is shown either through the
 * entity's isRecommend flag or through showTag.
 */
package com.calberio.cartoon.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberio.cartoon.R;
import com.calberio.cartoon.entity.PayProductEntity;

public class PayButton extends FrameLayout {

	private Context mContext;

	private TextView mTvPrice;// 原价
	private TextView mTvNowPrice;// 现在价格
	private TextView mTvTitle;// 首行文字
	private ImageView mIvTag;

	/**
	 * Last non-null entity passed to setData; null until then.
	 */
	private PayProductEntity mData;

	public PayButton(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public PayButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {

		LayoutInflater.from(mContext).inflate(R.layout.view_pay_button, this,
				true);

		setFocusable(true);
		setClickable(true);
		setFocusScale(1.2f);

		setBackgroundResource( R.drawable.pay_btn1);
		
		mTvPrice = (TextView) findViewById(R.id.tv_price);
		mTvNowPrice = (TextView) findViewById(R.id.tv_now_price);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mIvTag = (ImageView) findViewById(R.id.img_tag);

		mTvNowPrice.getPaint().setFakeBoldText(true);
		mTvTitle.getPaint().setFakeBoldText(true);
		// Strike-through marks the original price as crossed out; the anti-alias flag is passed
		// too because setFlags replaces all of the paint's flags.
		mTvPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
				| Paint.ANTI_ALIAS_FLAG);
		
		mIvTag.setVisibility( View.INVISIBLE);
	}
	
	public void setData( PayProductEntity data){

		// A null argument is ignored and leaves the shown texts and mData as they were.
		if (data != null) {

			mData = data;
			
			mTvTitle.setText( data.title);
			// The original price is cast to int, so a fractional part is dropped: 29.9 would show
			// as ￥29, while the current price is printed as it is.
			mTvPrice.setText( "" + '\uffe5' + (int)data.price);
			mTvNowPrice.setText( "" + '\uffe5' + data.nowPrice);
			
			if (data.isRecommend) {
				mIvTag.setBackgroundResource( R.drawable.tag_year);
				mIvTag.setVisibility( View.VISIBLE);
			}else{
				// GONE rather than INVISIBLE, so a product that is not recommended frees the tag's
				// space.
				mIvTag.setVisibility( View.GONE);
			}
			
		}
	}
	
	public PayProductEntity getData(){
		return mData;
	}
	
	/**
	 * 0 and 1 pick their own tags and anything above 1 the yearly tag; a negative type keeps
	 * whatever background the tag had, yet still makes it visible.
	 */
	public void showTag( int type){
		
		if (type == 0) {
			mIvTag.setBackgroundResource( R.drawable.tag_halfyear);
		}else if (type == 1) {
			mIvTag.setBackgroundResource( R.drawable.tag_payed);
		}else if (type > 1) {
			mIvTag.setBackgroundResource( R.drawable.tag_year);
		}
		
		mIvTag.setVisibility( View.VISIBLE);
	}

	// 每个字体不同
	@SuppressLint("NewApi")
	private SpannableStringBuilder getSpannableText(PayProductEntity entity) {

		String unit = "\uffe5";
		String price = "" + entity.price;
		String time = "/" + entity.days + "天";

		// Built in three parts, each with its own size in dp: the currency sign at 32, the price
		// at 60 and the "/days天" suffix at 32 in a different colour. The size spans use
		// INCLUSIVE_EXCLUSIVE, so text appended after them does not take their size.
		SpannableStringBuilder style = new SpannableStringBuilder(unit);
		style.setSpan(
				new ForegroundColorSpan(Color.parseColor("#ffffffff")), 0,
				unit.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		style.setSpan(new AbsoluteSizeSpan(32, true), 0, unit.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		style.append(price);
		style.setSpan(
				new ForegroundColorSpan(Color.parseColor("#ffffffff")),
				unit.length(), style.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		style.setSpan(new AbsoluteSizeSpan(60, true), unit.length(),
				style.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		// Start of the suffix; for the text "￥30" it is 3, so the suffix spans start there and run
		// to the new end.
		int beforeLength = style.length();

		style.append(time);
		style.setSpan(
				new ForegroundColorSpan(Color.parseColor("#99993300")),
				beforeLength, style.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		style.setSpan(
				new AbsoluteSizeSpan(32, true),
				beforeLength,
				style.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		return style;
	}

}
