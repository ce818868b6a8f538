/*
 * A focusable, clickable row showing an episode-range label with an arrow. changeFocusStatus
 * switches both between a highlighted and a normal look. pageIndex is stored for the caller to
 * read back and is not used inside this class.
 */
package com.calberio.cartoon.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmevex.autofitviews.ImageView;
import com.calberio.cartoon.R;

public class EpisodeSectionView extends RelativeLayout {
	
	private Context mContext;
	private int pageIndex;
	
	private ImageView mIvArrow;
	private TextView mTv;
	
	public EpisodeSectionView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public EpisodeSectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		// Inflates into this layout itself, so the arrow and text are found as children of this
		// view.
		LayoutInflater.from(mContext).inflate(R.layout.view_episode_section, this, true);
		// Focusable and clickable so it can take key focus and receive clicks.
		setFocusable(true);
		setClickable(true);
		mIvArrow = (ImageView) findViewById(R.id.arrow);
		mTv = (TextView) findViewById(R.id.tv_section);
	}
	
	public void setText(String text){
		mTv.setText(text);
	}
	
	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	/**
	 * Selected uses the hover arrow and opaque #ffffa600 text. Unselected uses the plain arrow and
	 * #d5339999 text, whose alpha d5 is 213 of 255, so it is slightly transparent.
	 */
	public void changeFocusStatus(boolean isSelected){
		if (isSelected) {
			mIvArrow.setBackgroundResource(R.drawable.section_arrows_hover);
			mTv.setTextColor(Color.parseColor("#ffffa600"));
		}else{
			mIvArrow.setBackgroundResource(R.drawable.section_arrows);
			mTv.setTextColor(Color.parseColor("#d5339999"));
		}	
	}
}
