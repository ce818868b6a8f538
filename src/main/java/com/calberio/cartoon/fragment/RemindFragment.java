/*
 * Lets the user pick a reminder interval from six image buttons and remembers the choice. Each
 * button has a matching marker image, and setImageViewVisibility leaves only the chosen marker
 * shown. initView restores the marker from the "remind" preference string, which defaults to "30".
 * onClick stores the new string, passes the interval in milliseconds to
 * CalberioCartoonApp.setDistination_total and broadcasts Constants.TIMERRESET. initView matches on
 * the same strings that onClick writes, so both lists of values must change together.
 */
package com.calberio.cartoon.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calberio.cartoon.R;
import com.calberio.cartoon.common.CalberioCartoonApp;
import com.calberio.cartoon.utils.Constants;

public class RemindFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Clickable choices. iv_forty and iv_sixty are found by the ids R.id.iv_four and R.id.iv_six,
	 * and onClick switches on those same ids.
	 */
	private ImageView iv_ten;
	private ImageView iv_twenty;
	private ImageView iv_thirty;
	private ImageView iv_forty;
	private ImageView iv_sixty;
	private ImageView iv_zero;
	/**
	 * Marker images, one per choice in the same order: iv_0 pairs with iv_zero, iv_1 with iv_ten,
	 * and so on up to iv_5 with iv_sixty.
	 */
	private ImageView iv_0;
	private ImageView iv_1;
	private ImageView iv_2;
	private ImageView iv_3;
	private ImageView iv_4;
	private ImageView iv_5;
	
	private SharedPreferences.Editor mEditor;
	private SharedPreferences mSharedPreferences;
	/**
	 * The stored choice as read in initView. When this fragment wrote it, it is one of "0", "10",
	 * "20", "30", "45" or "60".
	 */
	private String remind;
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_remind, null);
		initView(view);
		return view;
	}
	/**
	 * 初始化控件
	 */
	private void initView(View view){
		
		iv_zero = (ImageView) view.findViewById(R.id.iv_zero);
		iv_ten = (ImageView) view.findViewById(R.id.iv_ten);
		iv_twenty = (ImageView) view.findViewById(R.id.iv_twenty);
		iv_thirty = (ImageView) view.findViewById(R.id.iv_thirty);
		iv_forty = (ImageView) view.findViewById(R.id.iv_four);
		iv_sixty = (ImageView) view.findViewById(R.id.iv_six);
		
		// The focus listeners read iv_0 to iv_4 only when focus changes, and by then the
		// assignments below have run. Raising the button and then its marker leaves the marker
		// above the button within their parent.
		iv_zero.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					iv_zero.bringToFront();
					iv_0.bringToFront();
				}
			}
		});
		
		iv_ten.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					iv_ten.bringToFront();
					iv_1.bringToFront();
				}
			}
		});
		
		iv_twenty.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					iv_twenty.bringToFront();
					iv_2.bringToFront();
				}
			}
		});
		
		iv_thirty.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					iv_thirty.bringToFront();
					iv_3.bringToFront();
				}
			}
		});
		
		iv_forty.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					iv_forty.bringToFront();
					iv_4.bringToFront();
				}
			}
		});
		
		
		iv_0 = (ImageView) view.findViewById(R.id.iv_0);
		iv_1 = (ImageView) view.findViewById(R.id.iv_1);
		iv_2 = (ImageView) view.findViewById(R.id.iv_2);
		iv_3 = (ImageView) view.findViewById(R.id.iv_3);
		// Raises the marker for "30", the default value read below.
		iv_3.bringToFront();
		iv_4 = (ImageView) view.findViewById(R.id.iv_4);
		iv_5 = (ImageView) view.findViewById(R.id.iv_5);
		
		iv_zero.setOnClickListener(this);
		iv_ten.setOnClickListener(this);
		iv_twenty.setOnClickListener(this);
		iv_thirty.setOnClickListener(this);
		iv_forty.setOnClickListener(this);
		iv_sixty.setOnClickListener(this);
		
		mSharedPreferences = getActivity().getSharedPreferences("remind", Context.MODE_WORLD_READABLE);
		mEditor = mSharedPreferences.edit();
		
		// A stored value outside the six known strings matches no branch, so every marker keeps
		// its layout visibility.
		remind = mSharedPreferences.getString("remind", "30");
			if(remind.equals("0")){
				
				setImageViewVisibility(iv_0);
				
			}else if(remind.equals("10")){
				
				setImageViewVisibility(iv_1);
				
			}else if(remind.equals("20")){
				
				setImageViewVisibility(iv_2);
				
			}else if(remind.equals("30")){
				
				setImageViewVisibility(iv_3);
				
			}else if(remind.equals("45")){
				
				setImageViewVisibility(iv_4);
				
			}else if(remind.equals("60")){
				
				setImageViewVisibility(iv_5);
			}
	}
	/**
	 * Hides all six markers before showing the given one, so exactly one is visible afterwards.
	 * initView must already have assigned all six fields.
	 */
	public void setImageViewVisibility(ImageView img){
		
		iv_0.setVisibility(View.GONE);
		iv_1.setVisibility(View.GONE);
		iv_2.setVisibility(View.GONE);
		iv_3.setVisibility(View.GONE);
		iv_4.setVisibility(View.GONE);
		iv_5.setVisibility(View.GONE);
		img.setVisibility(View.VISIBLE);
		img.bringToFront();
	}
	@Override
	public void onClick(View v) {
		// Built before the switch but sent only from a matched case, so a click on any other view
		// does nothing.
		Intent intent = new Intent(Constants.TIMERRESET);
		switch (v.getId()) {
		case R.id.iv_zero:
			
			setImageViewVisibility(iv_0);
			// 60*1000*1000l is 60,000,000 ms. The trailing l makes the last multiplication a long.
			CalberioCartoonApp.setDistination_total(60*1000*1000l);
			// commit writes synchronously, before the broadcast below is sent.
			mEditor.putString("remind", "0");
			mEditor.commit();
			getActivity().sendBroadcast(intent);
			
			break;
		case R.id.iv_ten:
			
			setImageViewVisibility(iv_1);
			// Each case passes minutes × 60 × 1000: 1*10*60*1000 is 600,000 ms, ten minutes.
			CalberioCartoonApp.setDistination_total(1*10*60*1000);
			mEditor.putString("remind", "10");
			mEditor.commit();
			getActivity().sendBroadcast(intent);
			
			break;
		case R.id.iv_twenty:
			
			setImageViewVisibility(iv_2);
			CalberioCartoonApp.setDistination_total(2*10*60*1000);
			mEditor.putString("remind", "20");
			mEditor.commit();
			getActivity().sendBroadcast(intent);
			
			break;
		case R.id.iv_thirty:
			setImageViewVisibility(iv_3);
			CalberioCartoonApp.setDistination_total(3*10*60*1000);
			mEditor.putString("remind", "30");
			mEditor.commit();
			getActivity().sendBroadcast(intent);
			
			break;
		case R.id.iv_four:
			
			setImageViewVisibility(iv_4);
			// 3*15*60*1000 is 2,700,000 ms, the 45 minutes stored as "45".
			CalberioCartoonApp.setDistination_total(3*15*60*1000);
			mEditor.putString("remind", "45");
			mEditor.commit();
			getActivity().sendBroadcast(intent);
			
			break;
		case R.id.iv_six:
			
			setImageViewVisibility(iv_5);
			CalberioCartoonApp.setDistination_total(6*10*60*1000);
			mEditor.putString("remind", "60");
			mEditor.commit();
			getActivity().sendBroadcast(intent);
			
			break;
		}
	}
}
