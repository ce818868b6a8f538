/*
 * Runs the parents' area as a column of five focusable tabs whose content appears in
 * rl_control_content. Tab focus alone switches content: a tab gaining focus lazily creates its
 * fragment under a fixed tag, hides every other existing fragment and shows its own in one
 * transaction, then restyles itself; losing focus restores the normal style. onCreate looks
 * fragments up by those same tags so a recreated screen reuses them. initView picks the first
 * focused tab from the target_index extra, and DPAD_RIGHT on two tabs hands focus to their
 * fragment's grid. Page timing goes to MobclickAgent in onResume and onPause.
 */
package com.calberio.cartoon.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.renmevex.autofitviews.ImageView;
import com.renmevex.autofitviews.RelativeLayout;
import com.renmevex.autofitviews.TextView;
import com.calberio.cartoon.R;
import com.calberio.cartoon.fragment.CommitteeFragment;
import com.calberio.cartoon.fragment.ControlAboutFragment;
import com.calberio.cartoon.fragment.GameRemoveFragment;
import com.calberio.cartoon.fragment.HistoryFragment;
import com.calberio.cartoon.fragment.RemindFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public class ParentsControlActivity extends FragmentActivity implements View.OnFocusChangeListener {

	private RelativeLayout rl_history;
	private RelativeLayout rl_regularly_remind;
	private RelativeLayout rl_game_remove;
	private RelativeLayout rl_parent_committee;
	private RelativeLayout rl_control_about;
	/** 右侧内容部分 */
	private RelativeLayout rl_control_content;
	private TextView tv_history;
	private TextView tv_game_remove;
	private TextView tv_parent_committee;
	private TextView tv_control_about;
	private TextView tv_regularly_remind;
	
	private ImageView iv_history;
	private ImageView iv_game_remove;
	private ImageView iv_parent_committee;
	private ImageView iv_control_about;
	private ImageView iv_regularly_remind;
	
	/**
	 * Fragment fields stay null until their tab is first focused or onCreate finds them by tag,
	 * which is why hideFragment and the key handlers check for null.
	 */
	private HistoryFragment historyFragment;
	private GameRemoveFragment gameRemoveFragment;
	private Fragment committeeFragment;
	private Fragment controlAboutFragment;
	private Fragment remindFragment;
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parents_control);
		// A recreated screen gets its tabs' fragments back from the fragment manager; keep using
		// them instead of adding new ones over them.
		historyFragment = (HistoryFragment) getSupportFragmentManager().findFragmentByTag("history");
		gameRemoveFragment = (GameRemoveFragment) getSupportFragmentManager().findFragmentByTag("game_remove");
		remindFragment = getSupportFragmentManager().findFragmentByTag("remind");
		committeeFragment = getSupportFragmentManager().findFragmentByTag("committee");
		controlAboutFragment = getSupportFragmentManager().findFragmentByTag("about");
		// initView must run after these lookups: its requestFocus fires onFocusChange, which would
		// otherwise add a second fragment under a tag already in use.
		initView();
	}
	
	protected void initView(){
		
		rl_history = (RelativeLayout) findViewById(R.id.rl_history);
		rl_regularly_remind = (RelativeLayout) findViewById(R.id.rl_regularly_remind);
		rl_game_remove = (RelativeLayout) findViewById(R.id.rl_game_remove);
		
		iv_regularly_remind = (ImageView) findViewById(R.id.iv_regularly_remind);
		tv_regularly_remind = (TextView) findViewById(R.id.tv_regularly_remind);
		
		rl_history.setOnKeyListener(new View.OnKeyListener() { // 添加按键监听
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only DPAD_RIGHT matters and the listener still returns false, so the key keeps
				// its normal route; the grid is just told to take focus first. With no history
				// fragment yet, the key passes through untouched.
				if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
					if (historyFragment != null) {
						historyFragment.setGridViewFocus(true);
					}
					return false;
				} else {
					return false;
				}
			}
		});
		// Same hand-off for the game-cleanup tab's grid.
		rl_game_remove.setOnKeyListener(new View.OnKeyListener() { // 添加按键监听
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
					if (gameRemoveFragment != null) {
						gameRemoveFragment.setGridViewFocus(true);
					}
					return false;
				} else {
					return false;
				}
			}
		});
		
		
		rl_parent_committee = (RelativeLayout) findViewById(R.id.rl_parent_committee);
		rl_control_about = (RelativeLayout) findViewById(R.id.rl_control_about);
		rl_control_content = (RelativeLayout) findViewById(R.id.rl_control_content);
		
		iv_history = (ImageView) findViewById(R.id.iv_history);
		iv_game_remove = (ImageView) findViewById(R.id.iv_game_remove);
		iv_parent_committee = (ImageView) findViewById(R.id.iv_parent_committee);
		iv_control_about = (ImageView) findViewById(R.id.iv_control_about);
		
		tv_history = (TextView) findViewById(R.id.tv_history);
		tv_game_remove = (TextView) findViewById(R.id.tv_game_remove);
		tv_parent_committee = (TextView) findViewById(R.id.tv_parent_committee);
		tv_control_about = (TextView) findViewById(R.id.tv_control_about);
		
		// Listeners are attached before the requestFocus below, so that first focus already runs
		// onFocusChange and fills the content area.
		rl_history.setOnFocusChangeListener(this);
		rl_regularly_remind.setOnFocusChangeListener(this);
		rl_parent_committee.setOnFocusChangeListener(this);
		rl_control_about.setOnFocusChangeListener(this);
		rl_game_remove.setOnFocusChangeListener(this);
		
		// target_index 2 opens straight on the game-cleanup tab; a missing extra reads as 0 and,
		// like any other value, selects history.
		if (getIntent().getIntExtra("target_index", 0) == 2) {
			rl_game_remove.requestFocus();
		} else {
			rl_history.requestFocus();
		}

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.rl_history:
			if (hasFocus) {
				// The transaction begins before the null check so a new fragment can be added,
				// hidden with the rest and shown in one commit.
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				rl_history.setBackgroundResource(R.drawable.button_hover);
				iv_history.setImageResource(R.drawable.history_hover);
				tv_history.setTextColor(Color.WHITE);
				// First focus creates and tags the fragment; later focuses reuse it, so its state
				// survives switching tabs.
				if (historyFragment == null) {
					historyFragment = new HistoryFragment();
						ft.add(R.id.rl_control_content, historyFragment, "history");
				}
				hideFragment(ft);
				// show must follow hideFragment, which hides every non-null fragment including
				// this one; the operations run in order, so the last one leaves it visible.
				ft.show(historyFragment);
				
				try {
					// commitAllowingStateLoss lets a focus change that arrives after state was
					// saved still switch content, and any exception is swallowed so focus handling
					// carries on.
					ft.commitAllowingStateLoss();
				} catch (Exception e) {
				}
				
			} else {
				// Losing focus only changes the tab's look; its fragment stays shown until another
				// tab gains focus.
				rl_history.setBackground(null);
				iv_history.setImageResource(R.drawable.history_normal);
				tv_history.setTextColor(getResources().getColor(R.color.parentscontrol_title));
			}
			break;
		case R.id.rl_game_remove:
			if (hasFocus) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				if (gameRemoveFragment == null) {
					gameRemoveFragment = new GameRemoveFragment();
					ft.add(R.id.rl_control_content, gameRemoveFragment, "game_remove");
				}
				hideFragment(ft);
				ft.show(gameRemoveFragment);
				
				try {
					ft.commitAllowingStateLoss();
				} catch (Exception e) {
				}
				// Styling comes after the commit here; because errors are swallowed, it still runs
				// if the commit throws.
				rl_game_remove.setBackgroundResource(R.drawable.button_hover);
				iv_game_remove.setImageResource(R.drawable.clean_hover);
				tv_game_remove.setTextColor(Color.WHITE);
			} else {
				tv_game_remove.setTextColor(getResources().getColor(R.color.parentscontrol_title));
				rl_game_remove.setBackgroundDrawable(null);
				iv_game_remove.setImageResource(R.drawable.clean_normal);
			}
			break;
		// Same pattern for the reminder, committee and about tabs; only the fragment class, tag
		// and drawables differ.
		case R.id.rl_regularly_remind:
			if (hasFocus) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				if (remindFragment == null) {
					remindFragment = new RemindFragment();
					ft.add(R.id.rl_control_content, remindFragment, "remind");
				}
				hideFragment(ft);
				ft.show(remindFragment);
				
				try {
					ft.commitAllowingStateLoss();
				} catch (Exception e) {
				}
				rl_regularly_remind.setBackgroundResource(R.drawable.button_hover);
				iv_regularly_remind.setImageResource(R.drawable.time_hover);
				tv_regularly_remind.setTextColor(Color.WHITE);
			} else {
				tv_regularly_remind.setTextColor(getResources().getColor(R.color.parentscontrol_title));
				rl_regularly_remind.setBackgroundDrawable(null);
				iv_regularly_remind.setImageResource(R.drawable.time_normal);
			}
			break;
		case R.id.rl_parent_committee:
			if (hasFocus) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				if (committeeFragment == null) {
					committeeFragment = new CommitteeFragment();
					ft.add(R.id.rl_control_content, committeeFragment, "committee");
				}
				hideFragment(ft);
				ft.show(committeeFragment);
				
				try {
					ft.commitAllowingStateLoss();
				} catch (Exception e) {
				}
				rl_parent_committee.setBackgroundResource(R.drawable.button_hover);
				iv_parent_committee.setImageResource(R.drawable.organization_hover);
				tv_parent_committee.setTextColor(Color.WHITE);
			} else {
				tv_parent_committee.setTextColor(getResources().getColor(R.color.parentscontrol_title));
				rl_parent_committee.setBackgroundDrawable(null);
				iv_parent_committee.setImageResource(R.drawable.organization_normal);
			}
			break;
		case R.id.rl_control_about:
			if (hasFocus) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				if (controlAboutFragment == null) {
					controlAboutFragment = new ControlAboutFragment();
					ft.add(R.id.rl_control_content, controlAboutFragment, "about");
				}
				hideFragment(ft);
				ft.show(controlAboutFragment);
				
				try {
					ft.commitAllowingStateLoss();
				} catch (Exception e) {
				}
				rl_control_about.setBackgroundResource(R.drawable.button_hover);
				iv_control_about.setImageResource(R.drawable.about_hover);
				tv_control_about.setTextColor(Color.WHITE);
			} else {
				rl_control_about.setBackgroundDrawable(null);
				tv_control_about.setTextColor(getResources().getColor(R.color.parentscontrol_title));
				iv_control_about.setImageResource(R.drawable.about_normal);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Hides every fragment created so far, whichever tab is being focused; the null checks skip
	 * those not yet created.
	 */
	private void hideFragment(FragmentTransaction ft){
		if (historyFragment != null) {
			ft.hide(historyFragment);
		}
		if (remindFragment != null) {
			ft.hide(remindFragment);
		}
		if (committeeFragment != null) {
			ft.hide(committeeFragment);
		}
		if (controlAboutFragment != null) {
			ft.hide(controlAboutFragment);
		}
		if (gameRemoveFragment != null) {
			ft.hide(gameRemoveFragment);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The simple class name is the page key, so this start and the end in onPause pair up
		// under the same name.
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
	protected void onDestroy(){
		super.onDestroy();
		// Clears the in-memory cache of the shared ImageLoader singleton, so other screens lose
		// their cached bitmaps too.
		ImageLoader.getInstance().clearMemoryCache();
	}
}
