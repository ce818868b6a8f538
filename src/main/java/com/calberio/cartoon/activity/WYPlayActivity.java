/*
 * Plays video on a key-driven screen through an NELivePlayer drawn onto a SurfaceView. Playback
 * starts from one of four intent payloads: a video id fetched on a worker thread, a cartoon with
 * an episode list, a single video, or a history record. Player callbacks and remote keys post MSG_
 * codes to mHandler, and handleMsg then updates the progress bar, overlays and playlist on the UI
 * thread. Broadcasts with com.action.* names drive a countdown overlay and a trial flow that opens
 * PayIntroduceActivity. releasePlayer nulls both mHandler and the player, so later code checks
 * both for null, and hasRelease stops overlays from showing after release.
 */
package com.calberio.cartoon.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renmevex.autofitviews.RelativeLayout;
import com.renmevex.utils.ScreenParameter;
import com.calberio.cartoon.R;
import com.calberio.cartoon.Service.DemoService;
import com.calberio.cartoon.common.BaseActivity;
import com.calberio.cartoon.common.CalberioCartoonApp;
import com.calberio.cartoon.entity.CartoonEntity;
import com.calberio.cartoon.entity.RecordItemEntity;
import com.calberio.cartoon.entity.VideoEntity;
import com.calberio.cartoon.utils.CommonUtils;
import com.calberio.cartoon.utils.Constants;
import com.calberio.cartoon.utils.ContentManager;
import com.calberio.cartoon.utils.LogUtil;
import com.calberio.cartoon.utils.VodRecordManager;
import com.netease.neliveplayer.sdk.NELivePlayer;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class WYPlayActivity extends BaseActivity {

    /**
     * Rebuilt on each startPlay and nulled in releasePlayer, so callbacks and key handlers check
     * it for null before use.
     */
    private NELivePlayer mPlayer = null;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Becomes false after the first surfaceDestroyed, so surfaceCreated resumes playback only when
     * a surface comes back, not when the first one is created.
     */
    private boolean isFirstInit = true;
    /**
     * Set while left and right keys move the progress bar; the seek itself waits for the key's
     * ACTION_UP, so repeated presses produce one seek.
     */
    private boolean isProgressChanged = false;

    private Context mContext;
    /**
     * True for 2500 ms after a back press with no overlay showing; a second press inside that
     * window saves history and exits.
     */
    private boolean isExitPending = false;

    /**
     * Message codes handled in handleMsg; they are also removed and re-sent by value, so no two
     * codes may share a number.
     */
    static final int MSG_REFRESH_PROGRESS = 0x100;
    static final int MSG_HIDE_SELECTOR= 0x200;
    static final int MSG_HIDE_PROGRESS= 0x300;
    static final int MSG_SHOW_WAITDLG= 0x400;
    static final int MSG_HIDE_WAITDLG= 0x500;
    static final int MSG_PLAY_NEXT= 0x600;
    static final int MSG_HIDE_PREPLAY_DLG= 0x700;


    /**
     * Drives the once-per-second countdown shown in the timeout overlay.
     */
    static final int MSG_REFRESH_TIME= 0x222;

    private VideoEntity mVideoData;
    private CartoonEntity mCartoonData;
    private RecordItemEntity mRecordData;

    /**
     * One of the Constants.TYPE_* values read in parseIntent; TYPE_VIDEO_ID is used when the extra
     * is absent.
     */
    private int mDataType;
    /**
     * Index into mCartoonData.videoList for the episode playing; saveHistory stores it, and
     * MSG_PLAY_NEXT advances it with wrap-around.
     */
    private int mPlayIndex = 0;
    /**
     * Duration in milliseconds, read from the player once it is prepared; the progress bar max is
     * this value divided by 1000, so bar units are seconds.
     */
    private long mTotalTime = 1000;
    /**
     * Set only in releasePlayer and never cleared; after that, showPlayStatus and showPlayList do
     * nothing.
     */
    private boolean hasRelease = false;
    /**
     * Set when the first video frame is reported; until then, onResume parses the intent again and
     * restarts playback.
     */
    private boolean hasStartPlay = false;
    /**
     * Tracks the surface state so that onPrepared only starts playback onto a live surface.
     */
    private boolean isSurfaceDestotyed = false;

    private RelativeLayout mLayoutPreplay;

    private SurfaceView mSurfaceView;

    private ListView mLvPlaylist;

    private ViewGroup mLayoutStatus;

    private ViewGroup mLayoutList;

    private ImageView mIvPause;

    private TextView mTvtitle;

    private TextView mTvCurrentTime;

    private TextView mTvTotalTime;

    private ProgressBar mProgressbar;

    private TextView mTvInfo;

    private PlayListAdapter mAdapter;

    //试看功能变量
    private int isNeedVip;
    /**
     * Intent of the DemoService started for trial viewing, kept so that onDestroy can stop the
     * same service.
     */
    private Intent tryPlayIntent;
    /**
     * Holds only the image URL from the intent on the video-id path; saveHistory falls back to it
     * when the fetched video has no image.
     */
    private VideoEntity videoEntity;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for the whole life of
     * the activity.
     */
    private TimeReceiver mTimeReceiver;

    @Override
    protected void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_REFRESH_PROGRESS:
                LogUtil.d("--- MSG_REFRESH_PROGRESS");
                if (mPlayer != null) {
                    // Position is in milliseconds; dividing by 1000 matches the bar's seconds
                    // scale, e.g. 65400 ms gives progress 65.
                    long currentPosition = mPlayer.getCurrentPosition();
                    mProgressbar.setProgress((int) (currentPosition / 1000));
                    mTvCurrentTime.setText(CommonUtils.timeParse(currentPosition));
                }
                startRefreshProgress();
                break;
            case MSG_HIDE_SELECTOR:
                hidePlayList();
                break;
            case MSG_REFRESH_TIME:
                // Counts down from totalCount. With 15, the overlay shows 14 S after the first
                // second, and the else branch runs when the count reaches 0, about 15 seconds
                // after showTimeoutView.
                totalCount--;
                if (tvTimeCounter != null && totalCount > 0) {
                    tvTimeCounter.setText(totalCount + " S");
                    mHandler.sendEmptyMessageDelayed(MSG_REFRESH_TIME, 1000);
                } else {
                    mHandler.removeMessages(MSG_REFRESH_TIME);
                    // Announces that the countdown finished, then slides the overlay out; the null
                    // checks guard overlay fields that only showTimeoutView assigns.
                    sendBroadcast(new Intent("com.action.TIMERRESET"));
                    if (null != timeoutView && null != left_out) {
                        timeoutView.setVisibility(View.GONE);
                        timeoutView.startAnimation(left_out);
                    }
                }
                break;
            case MSG_HIDE_PROGRESS:
                hidePlayStatus();
                break;
            case MSG_SHOW_WAITDLG:
                showWaitingDlg();
                break;
            case MSG_HIDE_WAITDLG:
                hideWaitingDlg();
                break;
            case MSG_PLAY_NEXT:
                //播放下一个
                if (mCartoonData != null) {
                    mPlayIndex++;
                    if (mPlayIndex >= mCartoonData.videoList.size()) {
                        mPlayIndex = 0;
                    }
                    VideoEntity temp = mCartoonData.videoList.get(mPlayIndex);
                    if (0 == temp.isNeedVip && !CalberioCartoonApp.isVipNow) {
                        startActivity(new Intent(WYPlayActivity.this, PayIntroduceActivity.class));
                        finish();
                    } else {
                        // switchPlayUrl keeps the existing player and its listeners and only
                        // changes the source.
                        switchPlayUrl(temp);
                    }
                    return;
                }
                // A single video has no list, so on completion it is replayed from a freshly built
                // player.
                if (mVideoData != null) {
                    startPlay(mVideoData);
                }
                break;
            case MSG_HIDE_PREPLAY_DLG:
                // Fades out the pre-play backdrop only once some data is loaded; the fade
                // animation is loaded on first use and then reused.
                if (mLayoutPreplay.isShown() && (mVideoData != null || mCartoonData != null)) {
                    if (alpha_out == null) {
                        alpha_out = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
                    }
                    mLayoutPreplay.startAnimation(alpha_out);
                    mLayoutPreplay.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        initReceiver();
        isNeedVip = getIntent().getIntExtra("_isNeedVip", -1);
        if (isNeedVip == 1 && !CalberioCartoonApp.isVipNow) {
            tryPlayIntent = new Intent(this, DemoService.class);
            startService(tryPlayIntent);
        }
        setContentView(R.layout.activity_play);
        LogUtil.d("PlayActivity -- onCreate");
    }

    /**
     * Creates the receiver once but registers it on every call; it is called only from onCreate,
     * which pairs with the single unregister in onDestroy.
     */
    private void initReceiver() {
        if (mTimeReceiver == null) {
            mTimeReceiver = new TimeReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.action.TIMEREND");
        filter.addAction("com.action.TRYTIMEREND");
        filter.addAction("com.action.WYPFINSH");
        registerReceiver(mTimeReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
        LogUtil.d("PlayActivity -- onResume");
        sendBroadcast(new Intent("action.stop.music"));
        if (!hasStartPlay) {
            parseIntent();
        }

        if (isNeedVip == 1 && !CalberioCartoonApp.isVipNow) {
            // The trial timer start is broadcast 2500 ms after each resume while the user is not
            // VIP.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendBroadcast(new Intent("com.action.TRYTIMERSTART"));
                }
            }, 2500);
        }

        // Rebuilding the list here refreshes the lock icons, which getView decides from
        // CalberioCartoonApp.isVipNow at bind time.
        if (mCartoonData != null) {
            initPlayList(mCartoonData.videoList);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.d("PlayActivity -- onPause");
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mTimeReceiver);
        LogUtil.d("PlayActivity -- onDestroy");
        releasePlayer();
        if (tryPlayIntent != null) {
            stopService(tryPlayIntent);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    protected void initView() {
        mLayoutPreplay = (RelativeLayout) findViewById(R.id.layout_preplay);
        mTvInfo = (TextView) findViewById(R.id.tv_info);
        mSurfaceView = (SurfaceView) findViewById(R.id.surface_view);
        mLvPlaylist = (ListView) findViewById(R.id.play_list);
        mLayoutStatus = (ViewGroup) findViewById(R.id.layout_play_status);
        mLayoutList = (ViewGroup) findViewById(R.id.layout_playlist);
        mIvPause = (ImageView) findViewById(R.id.img_pause);
        mTvtitle = (TextView) findViewById(R.id.tv_play_title);
        mTvCurrentTime = (TextView) findViewById(R.id.tv_current_time);
        mTvTotalTime = (TextView) findViewById(R.id.tv_total_time);
        mProgressbar = (ProgressBar) findViewById(R.id.pb_play);
        mLayoutPreplay.setBackground(new BitmapDrawable(CommonUtils.readBitMap(this, R.drawable.bg_preplay)));
    }

    /**
     * Chooses a start path from data_type. Video ids and record ids are fetched asynchronously,
     * while cartoon and video payloads start playing at once. A null payload, an empty record vid
     * or an unknown type leaves an error message in mTvInfo instead of playing.
     */
    private void parseIntent() {
        mDataType = getIntent().getIntExtra("data_type", Constants.TYPE_VIDEO_ID);
        LogUtil.log("类型是TYPE_VIDEO_ID");
        LogUtil.d("get  mDataType  = " + mDataType);
        if (mDataType == Constants.TYPE_VIDEO_ID) {
            //原定通过视频ID播放
            String vdId = getIntent().getStringExtra("vd_id");

            videoEntity = new VideoEntity();
            videoEntity.imgUrl = getIntent().getStringExtra("_imgUrl");
            LogUtil.log("播放视频的图片地址是" + videoEntity.imgUrl);

            // vd_id must be decimal text, since Integer.parseInt throws NumberFormatException
            // otherwise; an empty or missing id starts nothing and shows no message.
            if(!TextUtils.isEmpty(vdId)) {
                requestVideoDetails(Integer.parseInt(vdId));
            }
        } else if (mDataType == Constants.TYPE_CARTOON_ENTITY) {
            LogUtil.log("类型是TYPE_CARTOON_ENTITY");
            mCartoonData = (CartoonEntity) getIntent().getSerializableExtra("cartoon_data");
            // play_index defaults to 0 and must be a valid index into videoList, because
            // get(mPlayIndex) throws IndexOutOfBoundsException otherwise.
            mPlayIndex = getIntent().getIntExtra("play_index", 0);
            if (mCartoonData != null) {
                mTvInfo.setText(mCartoonData.title + " : " + mCartoonData.videoList.get(mPlayIndex).title);
                startPlay(mCartoonData.videoList.get(mPlayIndex));
                initPlayList(mCartoonData.videoList);

                // TIMERSTART is broadcast five seconds after a cartoon episode starts; this class
                // itself only listens for TIMEREND.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendBroadcast(new Intent("com.action.TIMERSTART"));
                    }
                }, 5000);

            }else {
                mTvInfo.setText("数据有误，无法播放！");
            }
        } else if (mDataType == Constants.TYPE_VIDEO_ENTITY) {
            LogUtil.log("类型是TYPE_VIDEO_ENTITY");
            mVideoData = (VideoEntity) getIntent().getSerializableExtra("video_data");
            if(mVideoData == null){
                LogUtil.log("传入数据有误，无法播放!2");
                mTvInfo.setText("数据有误，无法播放！");
                showToast("传入数据有误，无法播放!");
            }else {
                LogUtil.log("视频数据===图片是"+mVideoData.imgUrl);
                startPlay(mVideoData);
            }
        } else if (mDataType == Constants.TYPE_RECORD_ENTITY) {
            LogUtil.log("类型是TYPE_RECORD_ENTITY");
            mRecordData = (RecordItemEntity) getIntent().getSerializableExtra("record_data");
            if(mRecordData == null){
                mTvInfo.setText("数据有误，无法播放！");
                showToast("数据为空！");
                LogUtil.log("历史记录对象为空");
            }else {
                LogUtil.d("mRecordData :  " + mRecordData.toString());
                // A record is replayed by fetching its vid again; the resume position is applied
                // later in onPrepared from mRecordData.playProgress.
                String vdId = mRecordData.vid;
                LogUtil.log("历史数据的vid=="+vdId);
                if(!TextUtils.isEmpty(vdId)) {
                    requestVideoDetails(Integer.parseInt(vdId));
                }else {
                    LogUtil.log("历史记录vid为空");
                    mTvInfo.setText("数据有误，无法播放！");
                    showToast("传入数据有误，无法播放!");
                    LogUtil.log("传入数据有误，无法播放!3");
                }
            }
        } else {
            LogUtil.log("不是原定类型");
            mTvInfo.setText("数据有误，无法播放！");
            showToast("数据为空！");
        }

    }

    /**
     * Fetches the details off the UI thread and assigns mVideoData from that thread, then posts to
     * mHandler so that startPlay and the views run on the UI thread. If releasePlayer nulled
     * mHandler in the meantime, the result is dropped.
     */
    private void requestVideoDetails(final int vd_id) {
        new Thread() {
            @Override
            public void run() {
                mVideoData = ContentManager.getVideoDetails(vd_id);
                if(mHandler != null){
                    if (mVideoData != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The trial timer starts for any isNeedVip other than 2 while the
                                // user is not VIP.
                                if(mVideoData.isNeedVip!=2&&!CalberioCartoonApp.isVipNow){
                                    sendBroadcast(new Intent("com.action.TRYTIMERSTART"));
                                }
                                WYPlayActivity.this.startPlay(mVideoData);// UI刷新线程
                            }
                        });
                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        LogUtil.log("传入数据有误，无法播放!1");
                                        mTvInfo.setText("数据有误，无法播放！");
                                        showToast("传入数据有误，无法播放!");
                                    }
                                });
                            }
                        });

                    }
                }

            }
        }.start();
    }

    /**
     * Reuses one adapter, clearing and refilling it, so calling this on every resume does not
     * stack rows. Selecting a row restarts the 5 s hide timer and highlights the row. Clicking a
     * row either plays that episode through switchPlayUrl or, for a locked episode, opens the pay
     * page and pauses.
     */
    private void initPlayList(List<VideoEntity> list) {
        if (mAdapter == null) {
            mAdapter = new PlayListAdapter(this);
        }
        mAdapter.clear();
        mLvPlaylist.setAdapter(mAdapter);
        mAdapter.addAll(list);
        try {
            mLvPlaylist.setSelection(mPlayIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mLvPlaylist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The last highlighted row, kept by the listener so that the previous row drops back
            // to the 0.7 alpha that getView gives every row.
            ViewGroup last;
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (mHandler != null) {
                    mHandler.removeMessages(MSG_HIDE_SELECTOR);
                    mHandler.sendEmptyMessageDelayed(MSG_HIDE_SELECTOR, 5000);
                }
                view.setAlpha(1);
                if(last!=null){
                    last.setAlpha(0.7f);
                }
                last=(ViewGroup) view;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        mLvPlaylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (mAdapter != null) {
                    VideoEntity temp = mAdapter.getItem(i);
                    // Same lock rule as the adapter and MSG_PLAY_NEXT: isNeedVip 0 is locked for a
                    // non-VIP user. mPlayIndex is left unchanged when a locked row is clicked.
                    if (0 == temp.isNeedVip && !CalberioCartoonApp.isVipNow) {
                        //跳转到支付介绍页面
                        startActivity(new Intent(WYPlayActivity.this, PayIntroduceActivity.class));
                        if (mPlayer != null && mPlayer.isPlaying()) {
                            mPlayer.pause();
                        }
                    } else {
                        mPlayIndex = i;
                        switchPlayUrl(temp);
                    }

                }
            }
        });
    }

    /**
     * Ignores a null video or an empty playUrl. Otherwise it tears down any old player, builds a
     * fresh one, attaches the surface, sets the source and prepares asynchronously; playback
     * begins only in onPrepared.
     */
    private void startPlay(VideoEntity video) {
        if(video != null && !TextUtils.isEmpty(video.playUrl)) {
            String url = video.playUrl;
            LogUtil.d("WYPlayer startPlay :  " + url);
            mTvtitle.setText(video.title);

            // The old player is reset and released before its reference is dropped, so each call
            // leaves one live player.
            if (mPlayer != null) {
                mPlayer.reset();
                mPlayer.release();
                mPlayer = null;
            }
            if (mPlayer == null) {
                mPlayer = NELivePlayer.create(mContext);
                mPlayer.setBufferStrategy(3);
                mPlayer.setScreenOnWhilePlaying(true);
                mPlayer.setHardwareDecoder(true);
            }
            // A new MyCallBack is added to the holder on each call.
            mSurfaceHolder = mSurfaceView.getHolder();
            mSurfaceHolder.addCallback(new MyCallBack());
            mPlayer.setDisplay(mSurfaceHolder);
            // Any exception from the source or listener setup is only printed, leaving the new
            // player created but not prepared.
            try {
                mPlayer.setPlaybackTimeout(30000L);
                boolean result = mPlayer.setDataSource(url);
                LogUtil.d("WYPlayer setDataSource -- result = " + result);
                mPlayer.prepareAsync();
                LogUtil.d("WYPlayer --- prepareAsync");

                mPlayer.setOnPreparedListener(new NELivePlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(NELivePlayer neLivePlayer) {
                        LogUtil.d("WYPlayer --- onPrepared");
                        // If the surface was destroyed during preparation, the player is paused;
                        // MyCallBack.surfaceCreated resumes it later once the player reports a
                        // duration.
                        if (!isSurfaceDestotyed) {
                            LogUtil.d("WYPlayer --- Surface is Alive");
                            mPlayer.start();
                            //如果是历史记录播放，需要根据记录调整播放位置
                            if (mRecordData != null && mRecordData.playProgress > 10) {
                                mProgressbar.setProgress(mRecordData.playProgress - 5);
                                mPlayer.seekTo((mRecordData.playProgress - 5) * 1000);
                                showToast("已调整至上次观看位置开始播放！");
                                mRecordData = null;
                            }

                            mHandler.sendEmptyMessage(MSG_HIDE_PREPLAY_DLG);
                            startRefreshProgress();//开始时间进度条的倒计时
                            // The duration is read only after prepare; until then, mTotalTime
                            // keeps its default of 1000.
                            mTotalTime = mPlayer.getDuration();//获取播放资源的总时长
                            mProgressbar.setMax((int) (mTotalTime / 1000));
                            mTvTotalTime.setText(CommonUtils.timeParse(mTotalTime));
                        } else {
                            LogUtil.d("WYPlayer --- Surface is not Alive");
                            mPlayer.pause();
                        }
                    }
                });

                mPlayer.setOnInfoListener(new NELivePlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(NELivePlayer neLivePlayer, int what, int extra) {
                        if (mPlayer == null) {
                            return false;
                        }

                        // The codes match the names in the log lines. Buffering start and end
                        // toggle the waiting dialog, and the first video frame hides it and sets
                        // hasStartPlay.
                        if (what == 701) {
                            LogUtil.d("onInfo: NELP_BUFFERING_START");
                            mHandler.sendEmptyMessage(MSG_SHOW_WAITDLG);
                        } else if (what == 702) {
                            LogUtil.d("onInfo: NELP_BUFFERING_END");
                            mHandler.sendEmptyMessage(MSG_HIDE_WAITDLG);
                        } else if (what == 3) {
                            mHandler.sendEmptyMessage(MSG_HIDE_WAITDLG);// 关闭转圈的菊花
                            hasStartPlay = true;
                            LogUtil.d("onInfo: 视频第一帧-- NELP_FIRST_VIDEO_RENDERED");
                        } else if (what == 10002) {
                            LogUtil.d("onInfo: 音频第一帧--NELP_FIRST_AUDIO_RENDERED");
                        }
                        return false;
                    }
                });

                mPlayer.setOnCompletionListener(new NELivePlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(NELivePlayer neLivePlayer) {
                        LogUtil.d("---player onCompletion ---");
                        // Completion goes through the handler, so MSG_PLAY_NEXT picks the next
                        // item on the UI thread.
                        mHandler.sendEmptyMessage(MSG_PLAY_NEXT);
                    }
                });

                mPlayer.setOnSeekCompleteListener(new NELivePlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(NELivePlayer neLivePlayer) {
                        LogUtil.d("--- onSeekComplete ---");
                        // Restarts playback after a key-driven seek, which paused the player, and
                        // shows the status bar with its 5 s auto-hide.
                        if (mPlayer != null) {
                            mHandler.sendEmptyMessage(MSG_HIDE_WAITDLG);
                            mPlayer.start();
                            startRefreshProgress();
                            showPlayStatus(true);
                        }
                    }
                });

                mPlayer.setOnVideoParseErrorListener(new NELivePlayer.OnVideoParseErrorListener() {
                    @Override
                    public void onVideoParseError(NELivePlayer neLivePlayer) {
                        LogUtil.d("--- onVideoParseError ---");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showToast("抱歉，视频解析出错！！");
                            }
                        });
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Changes the source of the existing player without rebuilding listeners or the surface, and
     * does nothing when no player exists. The waiting dialog shown here is hidden through the info
     * listener's buffering-end or first-frame handling.
     */
    private void switchPlayUrl(VideoEntity video) {
        if (mPlayer != null && video != null) {
            LogUtil.d("-- switchPlayUrl --");
            mHandler.sendEmptyMessage(MSG_SHOW_WAITDLG);
            mTvtitle.setText(video.title);
            mTvInfo.setText(video.title);
            mPlayer.switchContentUrl(video.playUrl);
            showPlayStatus(true);
        }
    }

    /**
     * Shows the status overlay and hides the playlist, so only one of the two is visible at a
     * time. While playing, the overlay hides after 5 s. While paused, the pause icon shows and the
     * pending hide is cancelled, so the overlay stays.
     */
    private void showPlayStatus(boolean isPlay) {
        if(!hasRelease) {
            if (!mLayoutStatus.isShown()) {
                mLayoutStatus.setVisibility(View.VISIBLE);
            }
            if (mLayoutList.isShown()) {
                hidePlayList();
            }

            if (mHandler != null) {
                mHandler.removeMessages(MSG_HIDE_PROGRESS);
            }
            LogUtil.d("showPlayStatus -- isPlay = " + isPlay);
            if (!isPlay) {
                mIvPause.setVisibility(View.VISIBLE);
            } else {
                mIvPause.setVisibility(View.INVISIBLE);
                if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(MSG_HIDE_PROGRESS, 5000);
                }
            }
        }
    }

    private void hidePlayStatus() {
        mIvPause.setVisibility(View.INVISIBLE);
        mLayoutStatus.setVisibility(View.INVISIBLE);
    }

    /**
     * Only cartoons have a list. Focus moves to the list so the D-pad scrolls it, and the list
     * hides 5 s after the last call or selection.
     */
    private void showPlayList() {
        if (mCartoonData != null && !hasRelease) {
            LogUtil.d("---showPlayList");
            if (mLayoutStatus.isShown()) {
                hidePlayStatus();
            }
            if (!mLayoutList.isShown()) {
                LogUtil.d("---showPlayList -- setVisibility true");
                mLayoutList.setVisibility(View.VISIBLE);
            }

            if (mHandler != null) {
                mHandler.removeMessages(MSG_HIDE_SELECTOR);
                mLvPlaylist.requestFocus();
                mHandler.sendEmptyMessageDelayed(MSG_HIDE_SELECTOR, 5000);
            }
        }
    }

    private void hidePlayList() {
        mLayoutList.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Menu, up and down open the playlist.
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                LogUtil.d("onKeyDown -- to show playlist");
                showPlayList();
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && mPlayer != null) {
                LogUtil.d("onKeyDown -- KEYCODE_DPAD_RIGHT");
                // The first left or right press only shows the status bar. Presses while it is
                // visible move the bar by 5 seconds and pause the player; e.g. at 120, a right
                // press shows 125, and the key-up seeks to 125000 ms.
                if (mLayoutStatus.isShown()) {
                    // Steps only while below the duration in whole seconds; ProgressBar clamps to
                    // its max, so a step near the end lands on the max.
                    if (mProgressbar.getProgress() < (int) (mPlayer.getDuration() / 1000)) {
                        showWaitingDlg();
                        mHandler.removeMessages(MSG_REFRESH_PROGRESS);
                        isProgressChanged = true;
                        int progress = mProgressbar.getProgress();
                        mProgressbar.setProgress(progress + 5);

                        mTvCurrentTime.setText(CommonUtils.timeParse(mProgressbar.getProgress() * 1000));
                        mPlayer.pause();
                    }
                } else {
                    showPlayStatus(true);
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && mPlayer != null) {
                LogUtil.d("onKeyDown -- KEYCODE_DPAD_LEFT");
                if (mLayoutStatus.isShown()) {
                    // ProgressBar clamps below at 0, so a step back from 3 lands on 0.
                    if (mProgressbar.getProgress() > 0) {
                        showWaitingDlg();
                        mHandler.removeMessages(MSG_REFRESH_PROGRESS);
                        isProgressChanged = true;
                        int progress = mProgressbar.getProgress();
                        mProgressbar.setProgress(progress - 5);
                        mTvCurrentTime.setText(CommonUtils.timeParse(mProgressbar.getProgress() * 1000));
                        mPlayer.pause();
                    }
                } else {
                    showPlayStatus(true);
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                // Enter and center toggle play and pause only while the playlist is hidden; while
                // it is shown, the ListView's own item click chooses an episode.
                if (!mLvPlaylist.isShown()) {
                    //如果播放列表没有显示
                    if (mPlayer != null) {
                        if (mPlayer.isPlaying()) {
                            LogUtil.d("onKeyDown -- to pause");
                            mPlayer.pause();
                            showPlayStatus(false);
                        } else {
                            LogUtil.d("onKeyDown -- to start");
                            mPlayer.start();
                            showPlayStatus(true);
                        }
                    }
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && !mLvPlaylist.isShown()) {
                showPlayStatus(true);
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            if (isProgressChanged && mPlayer != null) {
                mPlayer.seekTo(mProgressbar.getProgress() * 1000);
                isProgressChanged = false;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        if (mLayoutStatus.isShown()) {
            hidePlayStatus();
        } else if (mLayoutList.isShown()) {
            hidePlayList();
        } else {
            if (!isExitPending) {
                isExitPending = true;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isExitPending = false;
                    }
                }, 2500);
                showToast("再按一次退出播放！");
            } else {
                saveHistory();
                sendBroadcast(new Intent("com.action.TIMERPAUSE"));
                sendBroadcast(new Intent("com.action.TRYTIMERRESET"));
                releasePlayer();
                super.onBackPressed();
            }
        }
    }

    /**
     * Builds a record from the current item. For a cartoon, this is the current episode with the
     * cartoon id, index and poster; it wins over mVideoData because it is assigned second.
     * Otherwise it is the single video with its play URL.
     */
    private void saveHistory() {
        LogUtil.d("PlayActivity -- saveHistory");
        VideoEntity temp = null;
        if (mVideoData != null) {
            temp = mVideoData;
        }
        if (mCartoonData != null) {
            temp = mCartoonData.videoList.get(mPlayIndex);
        }
        if (temp != null) {
            RecordItemEntity item = new RecordItemEntity();
            if (mCartoonData != null) {
                item.title = mCartoonData.title + " : " + temp.title;
                item.cartoonId = mCartoonData.id;
                item.playIndex = mPlayIndex;
                item.imagePath = mCartoonData.posterUrl;
            } else {
                item.title = temp.title;
                item.playUrl = temp.playUrl;
            }
            // Stores 5 seconds before the bar position, floored at 0: progress 8 saves 3, and
            // progress 3 saves 0. onPrepared subtracts another 5 when resuming.
            int progress = mProgressbar.getProgress() - 5;
            if (progress < 0) {
                progress = 0;
            }
            item.playProgress = progress;
            item.vid = temp.vd_id;
            // A single video uses its own image, falling back to the _imgUrl read from the intent
            // on the video-id path when the fetched image is empty.
            if (mCartoonData == null) item.imagePath = temp.imgUrl;
            if(TextUtils.isEmpty(temp.imgUrl)){
                if(videoEntity != null){
                    if(!TextUtils.isEmpty(videoEntity.imgUrl)){
                        item.imagePath = videoEntity.imgUrl;
                    }
                }else{
                    LogUtil.log("video图片为空");
                }
            }

            item.date = CommonUtils.getDate();
            LogUtil.d("saveHistory -- " + item.toString());
            VodRecordManager.getInstance(this).saveHistoryItem(item);
        }
    }

    /**
     * Marks the screen released, drops every pending message and runnable, and nulls mHandler so
     * the progress loop and delayed posts stop; it then stops and frees the player. A second call
     * finds both null and only sets hasRelease.
     */
    private void releasePlayer() {
        LogUtil.d("PlayActivity -- release");
        hasRelease = true;
        try {
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
            if (mPlayer != null) {
                mPlayer.stop();
                mPlayer.reset();
                mPlayer.release();
                mPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing before sending keeps a single pending refresh, so calls from onPrepared,
     * onSeekComplete, surfaceCreated and the loop itself do not multiply the ticks.
     */
    private void startRefreshProgress() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_REFRESH_PROGRESS);
            mHandler.sendEmptyMessageDelayed(MSG_REFRESH_PROGRESS, 750);
        }
    }

    View timeoutView;
    TextView tvTimeCounter;
    Animation left_in;
    Animation left_out;

    private Animation alpha_out;
    /**
     * Sizes the stub through ScreenParameter from 368 by 266, inflates it, shows the remaining
     * seconds and slides it in, then starts the 1 s countdown handled by MSG_REFRESH_TIME.
     */
    private void showTimeoutView() {
        ViewStub timeoutStub = (ViewStub) findViewById(R.id.timeout_stub);
        android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) timeoutStub.getLayoutParams();
        lp.width = ScreenParameter.getFitWidth(this, 368);
        lp.height = ScreenParameter.getFitHeight(this, 266);
        timeoutStub.setLayoutParams(lp);
        // A ViewStub inflates once, after which it is replaced in the hierarchy by the inflated
        // view.
        timeoutView = timeoutStub.inflate();
        tvTimeCounter = (TextView) timeoutView.findViewById(R.id.time_counter);
        tvTimeCounter.getPaint().setFakeBoldText(true);
        tvTimeCounter.setText(totalCount + " S");
        if (left_in == null) {
            left_in = AnimationUtils.loadAnimation(this, R.anim.left_in);
            left_out = AnimationUtils.loadAnimation(this, R.anim.left_out);
        }
        timeoutView.startAnimation(left_in);
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(MSG_REFRESH_TIME, 1000);
        }
    }

    /**
     * Seconds left on the countdown overlay; only MSG_REFRESH_TIME decrements it.
     */
    int totalCount = 15;

    /**
     * TIMEREND shows the countdown overlay. TRYTIMEREND opens the pay page with trial extras and
     * the current vd_id, which is empty when no single video is loaded. WYPFINSH closes this
     * screen.
     */
    class TimeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.action.TIMEREND")) {
                LogUtil.log("收到倒计时结束的广播");
                showTimeoutView();
            }
            if (action.equals("com.action.TRYTIMEREND")) {
                LogUtil.log("收到试看结束的广播");
                startActivity(new Intent(WYPlayActivity.this, PayIntroduceActivity.class)
                        .putExtra("_isTry", "isTry")
                        .putExtra("_type", 1)
                        .putExtra("_cartoonId", mVideoData != null ? mVideoData.vd_id : ""));
            }
            if(action.equals("com.action.WYPFINSH")){
                finish();
            }
        }
    }


    /**
     * Passes resource id 0 because getView inflates its own row layout. Rows reuse convertView
     * through the ViewHolder tag. The lock icon shows for isNeedVip 0 when the user is not VIP,
     * and every row starts dimmed at 0.7 alpha until the selection listener raises it.
     */
    class PlayListAdapter extends ArrayAdapter<VideoEntity> {

        public PlayListAdapter(Context context) {
            super(context, 0);
        }

        @Override
        @NonNull
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = ((LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.item_play_list_new, null);

                ViewHolder holder = new ViewHolder();
                holder.imgLock = (ImageView) convertView.findViewById(R.id.iv_lock);
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);

                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            VideoEntity temp = getItem(position);
            holder.title.setText(getItem(position).title);
            if (0 == temp.isNeedVip && !CalberioCartoonApp.isVipNow) {
                holder.imgLock.setVisibility(View.VISIBLE);
            } else {
                holder.imgLock.setVisibility(View.INVISIBLE);
            }
            convertView.setAlpha(0.7f);
            return convertView;
        }
    }

    /**
     * Caches a row's views in its tag, so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        ImageView imgLock;
        TextView title;
    }

    /**
     * Pauses the player and detaches it from the display when the surface goes away, and
     * reattaches it when a new surface arrives. Playback resumes after 2000 ms only if a surface
     * was lost before and the player reports a positive duration.
     */
    private class MyCallBack implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            LogUtil.d("---surfaceCreated");
            isSurfaceDestotyed = false;
            mSurfaceHolder = holder;
            if (mPlayer != null) {
                mPlayer.setDisplay(mSurfaceHolder);
                if (!isFirstInit && mPlayer.getDuration() > 0) {
                    hidePlayStatus();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPlayer.start();
                            startRefreshProgress();
                        }
                    }, 2000);
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            LogUtil.d("---surfaceChanged");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            LogUtil.d("---surfaceDestroyed");
            isSurfaceDestotyed = true;
            if (mHandler != null) {
                mHandler.removeMessages(MSG_REFRESH_PROGRESS);
            }

            // During a trial, the trial timer is paused while the surface is gone.
            if(isNeedVip == 1 && !CalberioCartoonApp.isVipNow){
                sendBroadcast(new Intent("com.action.TRYTIMERPAUSE"));
            }

            if (mPlayer != null) {
                LogUtil.d("--- play pause ---");
                // Marks the next surfaceCreated as a return rather than the first creation.
                isFirstInit = false;
                mPlayer.pause();
                mPlayer.setDisplay(null);
            }
        }
    }


}
