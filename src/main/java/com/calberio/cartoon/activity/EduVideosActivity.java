/*
 * Drives a two-pane screen where a category list on the left selects the videos shown in a grid on
 * the right, navigated by keys and focus. initView loads the categories on a worker thread;
 * selecting a row sets mTypeId and, after a 250 ms debounce, MSG_CHANGE_TYPE either shows the
 * videos cached in mDataMap or calls requestTypeVideos. Each fetched page is appended to that
 * per-type cache, and its result reaches the views through mHandler only while its type is still
 * selected. Selecting the last visible grid item loads the next page, and clicks open playback or
 * the payment page.
 */
package com.calberio.cartoon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.renmevex.autofitviews.ImageView;
import com.renmevex.autofitviews.ListView;
import com.renmevex.autofitviews.TextView;
import com.calberio.cartoon.R;
import com.calberio.cartoon.common.BaseActivity;
import com.calberio.cartoon.common.CalberioCartoonApp;
import com.calberio.cartoon.entity.VideoEntity;
import com.calberio.cartoon.entity.VideoTypeEntity;
import com.calberio.cartoon.utils.CommonUtils;
import com.calberio.cartoon.utils.ContentManager;
import com.calberio.cartoon.utils.LogUtil;
import com.calberio.cartoon.utils.RequestTypeVideosListener;
import com.calberio.cartoon.view.ZoneGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 少儿卡通 - 专题
 */
public class EduVideosActivity extends BaseActivity {

    // 页面类型： 0：幼儿教育 1：儿歌儿谣
    private int mPageType = 0;

    private ListView mListView;
    private ZoneGridView mGridView;
    private TextView mTvTitle, mTvtypeTitle, mTvPage;
    Animation alpha_in, alpha_out;

    /**
     * Category rows, written by the worker thread in initView and read in the runnable it posts;
     * null or empty means the fetch gave nothing.
     */
    List<VideoTypeEntity> mTypeList;
    VideoAdapter mGridAdapter;
    /**
     * The list the next grid refill shows: either the page just returned by receiveData or, in
     * handleMsg, the whole cached list for the type.
     */
    List<VideoEntity> mVideoList;
    /**
     * Id of the category currently selected in the list; it is set at once on selection, before
     * the debounce, so answers and messages for any other id are treated as stale.
     */
    private int mTypeId;
    /**
     * Per-type video cache: the first page's list becomes the entry and later pages are appended
     * to it. It stays null until the first non-empty answer, which is why every reader checks it
     * for null.
     */
    private Map<Integer, List<VideoEntity>> mDataMap;
    /**
     * Total video count reported for each type, overwritten with every page; it feeds the count
     * label and decides whether another page exists.
     */
    private Map<Integer, Integer> mDataCountMap;

    // 特殊消息
    static final int MSG_CHANGE_TYPE = 0x120;
    /**
     * arg1 carries the type id that returned no videos, so handleMsg can tell whether the answer
     * still matters.
     */
    static final int MSG_NO_VIDEOS = 0x130;

    /**
     * Grid item currently scaled up to 1.2, remembered so it can be shrunk back to 1 when the
     * selection moves or the grid loses focus.
     */
    private View mScaledItemView;

    /**
     * While true, requestTypeVideos ignores new calls. A page request made during a load is
     * dropped, not queued. It is reset only in receiveData; an answer for a type no longer
     * selected then has the selected type loaded instead.
     */
    private boolean isRequesting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.log("幼儿教育页面");

        // Only 0 and 1 set a title and load categories; any other value leaves mTypeList null, so
        // the screen ends with the no-data toast.
        mPageType = getIntent().getIntExtra("type", 0);

        setContentView(R.layout.activity_edu_videos);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);

        // 恢复时刷新grid
        if (mGridAdapter != null && mDataMap != null && mDataMap.containsKey(mTypeId)) {
            // Replaces the grid contents with everything cached for the selected type; skipped
            // while nothing is cached for it.
            mGridAdapter.clear();
            mGridAdapter.addAll(mDataMap.get(mTypeId));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);

        // 清理下内存
        LogUtil.d("onPause ---- clearMemoryCache ");
        // Drops decoded bitmaps from the image loader's memory cache on every pause; getView loads
        // them again when cells are redrawn.
        ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        LogUtil.d("onBackPressed ---- clearMemoryCache ");
        ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    protected void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_CHANGE_TYPE:
                // 优先考虑如果二级列表有结果，就直接设置，否则重新请求
                if (mDataMap != null && mDataMap.containsKey(mTypeId)) {
                    LogUtil.d("已有数据，直接显示 ----  " + mVideoList);
                    // The whole cached list, not only the last page, so the grid shows every page
                    // already loaded for this type.
                    mVideoList = mDataMap.get(mTypeId);
                    hideWaitingDlg();
                    mGridView.setVisibility(View.VISIBLE);
                    setGridData();
                } else {
                    LogUtil.d("无数据，请求数据 ----  ");
                    // Asks for page 0. If another request is still running, this call is dropped;
                    // when that answer's id differs from mTypeId it re-sends MSG_CHANGE_TYPE,
                    // which retries this type.
                    requestTypeVideos(mTypeId, 0);
                }

                break;

            case MSG_NO_VIDEOS:
                // An empty answer for a type no longer selected is ignored and the current
                // selection is shown or fetched instead. Nothing is cached for an empty answer, so
                // selecting that type again requests it again.
                if (msg.arg1 != mTypeId) {
                    mHandler.sendEmptyMessage(MSG_CHANGE_TYPE);
                    break;
                }
                hideWaitingDlg();
                showToast("无数据！");
                break;

            default:
                break;
        }
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initView() {

        mListView = (ListView) findViewById(R.id.type_list);
        mGridView = (ZoneGridView) findViewById(R.id.grid_videos);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvtypeTitle = (TextView) findViewById(R.id.tv_type_title);
        mTvPage = (TextView) findViewById(R.id.tv_page);

        if (alpha_in == null) {
            alpha_in = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
            alpha_out = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
        }

        if (mPageType == 0)
            mTvTitle.setText(getString(R.string.title_kid_edu));
        else if (mPageType == 1)
            mTvTitle.setText(getString(R.string.title_songs));

        // 左侧二级列表控件初始化
        showWaitingDlg();
        // The waiting dialog shown above is hidden in this class only once a category's videos are
        // handled or the category fetch returns nothing. The grid and its adapter are set up
        // before the categories arrive, so the adapter exists when the first selection fills it.
        initGridView();

        new Thread() {
            public void run() {
                // Page type 0 asks for category set 1 and page type 1 for set 3.
                if (mPageType == 0)
                    mTypeList = ContentManager.getEduVideoTypes(1);
                else if (mPageType == 1)
                    mTypeList = ContentManager.getEduVideoTypes(3);

                // Views may only be touched on the UI thread, so the result is handed over through
                // mHandler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty or null result leaves the list without an adapter, hides the
                        // waiting dialog and shows a toast.
                        if (mTypeList != null && mTypeList.size() > 0)
                            initTypeList(mTypeList);
                        else {
                            hideWaitingDlg();
                            showToast("抱歉，未获取到数据！");
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * 初始化二级列表内容
     */
    private void initTypeList(List<VideoTypeEntity> typeList) {

        // Created on each call and captured by the selection listener, which reads the title and
        // typeId of the selected row from it.
        final TypeListAdapter listAdapter = new TypeListAdapter(this);
        mListView.setAdapter(listAdapter);
        listAdapter.addAll(typeList);

        mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Row last raised to full opacity; TypeListAdapter draws every row at 0.7, so the
            // selected row is raised to 1 and the previous one dimmed back.
            ViewGroup last;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // 重置grid的焦点状态
                resetFocusState();

                // 去抖动
                mHandler.removeMessages(MSG_CHANGE_TYPE);

                view.setAlpha(1f);
                if (last != null) {
                    last.setAlpha(.7f);
                }

                last = (ViewGroup) view;

                // 延迟刷新
                if (listAdapter != null) {
                    mTvtypeTitle.setText(listAdapter.getItem(position).title);
                    mTypeId = listAdapter.getItem(position).typeId;

                    mHandler.removeMessages(MSG_CHANGE_TYPE);
                    // Each selection cancels the pending message and restarts the 250 ms wait, so
                    // scrolling past rows quickly loads only the row where it stops: three rows
                    // passed 100 ms apart send one MSG_CHANGE_TYPE, for the third, 250 ms after
                    // reaching it.
                    mHandler.sendEmptyMessageDelayed(MSG_CHANGE_TYPE, 250L);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // 设置移动焦点跳转grid位置
        mListView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Right on the list makes the grid focusable once its adapter exists; returning
                // false lets the default focus search then move into the grid.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (mGridAdapter != null)
                            mGridView.setFocusable(true);
                    }
                }

                return false;
            }
        });

        // 清理grid_item 焦点控制
        mListView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Whenever the list regains focus the grid becomes unfocusable again, so focus
                // enters it only through the right key handled above.
                if (hasFocus)
                    mGridView.setFocusable(false);
            }
        });

    }

    /**
     * 初始化GridView
     */
    private void initGridView() {

        // Starts unfocusable; only the list's key listener turns focus on.
        mGridView.setFocusable(false);
        mGridView.setSelector(android.R.color.transparent);
        mGridView.setMySelector(R.drawable.pay_button_hover);

        if (mGridAdapter == null) {
            mGridAdapter = new VideoAdapter(this);
            mGridView.setAdapter(mGridAdapter);
        }

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mGridAdapter != null && mGridAdapter.getItem(position) != null) {
                    // isNeedVip 0 sends a non-VIP user to PayIntroduceActivity and lets a VIP user
                    // play. For other values a VIP user plays, a non-VIP user plays with isNeedVip
                    // passed along only when it is 1 or 2, and any other value does nothing.
                    if (mGridAdapter.getItem(position).isNeedVip == 0) {
                        if (!CalberioCartoonApp.isVipNow) {
                            startActivity(new Intent(EduVideosActivity.this, PayIntroduceActivity.class));
                        } else {
                            LogUtil.log("已经支付不需要试看");
                            // The video is recorded through addLDataCenterVideo before playback
                            // starts.
                            CommonUtils.addLDataCenterVideo(EduVideosActivity.this, mGridAdapter.getItem(position).vd_id);
                            CommonUtils.startPlayActivityByVid(EduVideosActivity.this, mGridAdapter.getItem(position).vd_id,  mGridAdapter.getItem(position).imgUrl);
                        }
                    } else {
                        if (CalberioCartoonApp.isVipNow) {
                            LogUtil.log("已经支付不需要试看");
                            CommonUtils.addLDataCenterVideo(EduVideosActivity.this, mGridAdapter.getItem(position).vd_id);
                            CommonUtils.startPlayActivityByVid(EduVideosActivity.this, mGridAdapter.getItem(position).vd_id,  mGridAdapter.getItem(position).imgUrl);
                        } else if ((mGridAdapter.getItem(position).isNeedVip == 1 || mGridAdapter.getItem(position).isNeedVip == 2) && !CalberioCartoonApp.isVipNow) {
                            LogUtil.log("还未支付，但是可以试看");
                            CommonUtils.addLDataCenterVideo(EduVideosActivity.this, mGridAdapter.getItem(position).vd_id);
                            CommonUtils.startPlayActivityByVid(EduVideosActivity.this, mGridAdapter.getItem(position).vd_id, mGridAdapter.getItem(position).isNeedVip, mGridAdapter.getItem(position).imgUrl);
                        }
                    }
                }
            }
        });

        mGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            View last;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.d("mGridView ---- onItemSelected : " + position);
                // Selection also changes while the grid lacks focus, for example when its contents
                // are refilled; only a focused grid scales items or loads pages.
                if (mGridView.hasFocus()) {

                    // Shrinks the previous item before scaling the new one, so at most one item is
                    // enlarged.
                    if (mScaledItemView != null) {
                        CommonUtils.performFocusScale(false, mScaledItemView, 1, 1);
                    }

                    if (mGridView.getSelectedView() != null) {
                        mScaledItemView = mGridView.getSelectedView();
                        CommonUtils.performFocusScale(true, mScaledItemView, 1.2f, 1.2f);
                    }

                    // 选中到最后一个可见项时加载下一页
                    LogUtil.d("mGridView ----  " + mGridAdapter.getCount() + " / " + mGridView.getLastVisiblePosition());
                    try {
                        // Loads another page when fewer items are shown than the reported total
                        // and the selection is on the last visible item. The page number assumes
                        // 20 items per page: with 40 shown and 57 in total, page 40 / 20 = 2 is
                        // requested. A missing count for mTypeId makes the unboxing throw, which
                        // the catch absorbs, and a call during a running request is dropped.
                        if (mGridAdapter != null && mGridAdapter.getCount() < mDataCountMap.get(mTypeId)
                                && (mGridAdapter.getCount() - 1) == mGridView.getLastVisiblePosition()) {
                            LogUtil.d("mGridView ---- request next page ");
                            requestTypeVideos(mTypeId, mGridAdapter.getCount() / 20);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Also called with a null parent from resetFocusState whenever the list selection
                // changes.
                mGridView.resetChildScale();
            }
        });

        mGridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                LogUtil.d("mGridView ---- onFocusChange : " + hasFocus);
                LogUtil.d("mGridView ---- SelectedItemPosition = " + mGridView.getSelectedItemPosition());

                if (!hasFocus) {

                    // Shrinks the enlarged item when focus leaves; mScaledItemView keeps pointing
                    // at it.
                    if (mScaledItemView != null) {
                        CommonUtils.performFocusScale(false, mScaledItemView, 1, 1);
                    }

                } else {

                    if (mGridAdapter != null) {
                        // Replays the selection listener for the current item, so it is enlarged
                        // and the paging check runs as soon as focus arrives.
                        mGridView.getOnItemSelectedListener().onItemSelected(mGridView,
                                mGridView.getSelectedView(), mGridView.getSelectedItemPosition(),
                                mGridView.getSelectedView().getId());
                    }
                }

            }
        });

    }

    /**
     * 重置focus
     */
    private void resetFocusState() {
        // Goes through the grid's onNothingSelected to reset the scaling of its children.
        if (mGridView.getOnItemSelectedListener() != null)
            mGridView.getOnItemSelectedListener().onNothingSelected(null);
    }

    /**
     * 刷新grid数据
     */
    private void setGridData() {

        // Shows the reported total for the type with the unit suffix, e.g. a count of 57 gives
        // "57个".
        mTvPage.setText(String.valueOf(mDataCountMap.get(mTypeId)) + "个");

        // The refill runs 200 ms later and uses whatever mVideoList holds at that moment, not at
        // the time of this call.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mGridAdapter.clear();
                mGridAdapter.addAll(mVideoList);
            }
        }, 200);
    }

    /**
     * 根据type获取视频列表
     */
    private void requestTypeVideos(final int id, final int page) {

        if (!isRequesting) {
            isRequesting = true;

            // Only a first page hides the grid and shows the waiting dialog; later pages are
            // appended with the grid still visible.
            if (page == 0) {
                mGridView.setVisibility(View.INVISIBLE);
                showWaitingDlg();
            }

            new Thread() {
                public void run() {
                    // id and page are final copies, so the answer is filed under the type it was
                    // asked for even if the selection changed meanwhile.
                    ContentManager.getTypeVideos(id, page, new RequestTypeVideosListener() {

                        @Override
                        public void receiveData(List<VideoEntity> data, int dataCount) {
                            // Cleared first so a later selection can start a new request,
                            // including the retry sent below for a stale answer.
                            isRequesting = false;

                            mVideoList = data;
                            if (mVideoList != null && mVideoList.size() > 0) {
                                if (mDataCountMap == null)
                                    mDataCountMap = new HashMap<Integer, Integer>();
                                mDataCountMap.put(id, dataCount);

                                if (mDataMap == null)
                                    mDataMap = new HashMap<Integer, List<VideoEntity>>();

                                if (mDataMap.containsKey(id)) {
                                    // Appends the page to the cached list; the posted runnable
                                    // appends only this page to the adapter, which keeps its own
                                    // copy of the items.
                                    mDataMap.get(id).addAll(mVideoList);
                                    mHandler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            // The selection moved on while this page loaded; the
                                            // data stays cached and the current type is shown or
                                            // fetched instead.
                                            if (id != mTypeId) {
                                                mHandler.sendEmptyMessage(MSG_CHANGE_TYPE);
                                                return;
                                            }
                                            hideWaitingDlg();
                                            mGridView.setVisibility(View.VISIBLE);
                                            mGridAdapter.addAll(mVideoList);
                                        }
                                    });
                                } else {
                                    // First page for this type; the list itself becomes the cache
                                    // entry later pages are appended to.
                                    mDataMap.put(id, mVideoList);
                                    mHandler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (id != mTypeId) {
                                                mHandler.sendEmptyMessage(MSG_CHANGE_TYPE);
                                                return;
                                            }
                                            hideWaitingDlg();
                                            mGridView.setVisibility(View.VISIBLE);
                                            setGridData();
                                        }
                                    });
                                }
                            } else {
                                // A null or empty page caches nothing and leaves the count
                                // unchanged; the id goes in arg1 so handleMsg can tell whether it
                                // is stale.
                                mHandler.obtainMessage(MSG_NO_VIDEOS, id, 0).sendToTarget();
                            }
                        }
                    });
                }
            }.start();
        }
    }

    class VideoAdapter extends ArrayAdapter<VideoEntity> {

        Context mContext;

        public VideoAdapter(Context context) {
            // Resource id 0 is never inflated, since getView is overridden and inflates
            // item_grid_video itself.
            super(context, 0);
            mContext = context;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {
                convertView = ((LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_grid_video, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.iv_poster);
                holder.imageTag = (ImageView) convertView.findViewById(R.id.img_tag);
                holder.textView = (TextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(holder);
                // Every grid cell is forced to 336 by 239 pixels.
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(336, 239);
                convertView.setLayoutParams(lp);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Loaded asynchronously by the image loader with the app's mRoundOptions display
            // options.
            ImageLoader.getInstance().displayImage(getItem(position).imgUrl, holder.imageView, CalberioCartoonApp.mRoundOptions);
            holder.textView.setText(getItem(position).title);

            // Recycled views may carry either state, so both branches set the tag's visibility; it
            // shows only for items with isNeedVip 1 or 2 while the user is not VIP.
            if ((getItem(position).isNeedVip == 1 || getItem(position).isNeedVip == 2) && !CalberioCartoonApp.isVipNow)
                holder.imageTag.setVisibility(View.VISIBLE);
            else
                holder.imageTag.setVisibility(View.GONE);

            return convertView;
        }

    }

    class ViewHolder {
        TextView textView;
        ImageView imageView, imageTag;
    }

    class TypeListAdapter extends ArrayAdapter<VideoTypeEntity> {

        Context mContext;

        public TypeListAdapter(Context context) {
            super(context, 0);
            mContext = context;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder;
            if (convertView == null) {
                convertView = ((LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_type_list, null);
                holder = new ViewHolder2();
                holder.textView = (TextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }

            holder.textView.setText(getItem(position).title);

            // Each row is drawn dimmed; the list's selection listener raises the selected row to
            // full opacity.
            convertView.setAlpha(.7f);

            return convertView;
        }

    }

    class ViewHolder2 {
        TextView textView;
    }

}
