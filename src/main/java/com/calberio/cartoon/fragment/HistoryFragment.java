/*
 * Shows the play history from VodRecordManager in a grid and opens an entry when it is clicked.
 * initView builds the grid only when history exists. onResume reloads the list each time and calls
 * initView first if the grid still has no adapter, so history that appears after an empty start
 * gets a working grid. A click plays the record when CalberioCartoonApp.isVipNow is set, and
 * otherwise opens PayIntroduceActivity. Cell scaling on focus works as in GameRemoveFragment, with
 * mView holding the enlarged cell.
 */
package com.calberio.cartoon.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.renmevex.autofitviews.TextView;
import com.calberio.cartoon.R;
import com.calberio.cartoon.activity.PayIntroduceActivity;
import com.calberio.cartoon.adapter.HistoryAdapter;
import com.calberio.cartoon.common.CalberioCartoonApp;
import com.calberio.cartoon.entity.RecordItemEntity;
import com.calberio.cartoon.utils.CommonUtils;
import com.calberio.cartoon.utils.LogUtil;
import com.calberio.cartoon.utils.VodRecordManager;
import com.calberio.cartoon.view.ZoneGridView;

import java.util.List;

public class HistoryFragment extends Fragment {
    /**
     * The cell now scaled to 1.2; it is shrunk on the next focused selection or when the grid
     * loses focus.
     */
    private View mView;
    private TextView mTvtitle;
    private TextView mTvEmpty;
    private ZoneGridView mGridView;
    private HistoryAdapter historyAdapter;
    /**
     * Replaced by a fresh list from VodRecordManager on every onResume.
     */
    private List<RecordItemEntity> historyItemEntities;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The same layout GameRemoveFragment inflates.
        View rootView = inflater.inflate(R.layout.fragment_histroy, null);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Reloaded on each resume, so records changed while this page was hidden are shown.
            historyItemEntities = VodRecordManager.getInstance(getActivity()).getList();
            if (historyItemEntities != null && historyItemEntities.size() != 0) {
                // History that came after an empty start has no grid set up yet.
                if (mGridView.getAdapter() == null) initView(getView());
                // clear before addAll replaces the list instead of appending to it. On the first
                // resume, this reloads the list that initView just added.
                historyAdapter.clear();
                historyAdapter.addAll(historyItemEntities);
                historyAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            // Any failure, including one in initView, is only printed, and the grid keeps its
            // previous contents.
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initView(View view) {
        mGridView = (ZoneGridView) view.findViewById(R.id.gridview_history);
        mTvtitle = (TextView) view.findViewById(R.id.tv_title);
        mTvEmpty = (TextView) view.findViewById(R.id.tv_empty);
        mTvtitle.setText(getActivity().getString(R.string.play_history));
        historyAdapter = new HistoryAdapter(getActivity());
        historyItemEntities = VodRecordManager.getInstance(getActivity()).getList();
        // Null or empty history shows tv_empty and skips all grid setup, the listeners included,
        // until onResume finds history.
        if (historyItemEntities == null || historyItemEntities.size() == 0) {
            mTvEmpty.setVisibility(View.VISIBLE);
        } else {
            mTvEmpty.setVisibility(View.GONE);
            mGridView.setAdapter(historyAdapter);
            mGridView.setClipToPadding(false);
            // The grid starts unfocusable, and only setGridViewFocus(true) makes it focusable.
            mGridView.setFocusable(false);
            mGridView.setSelector(android.R.color.transparent);
            mGridView.setMySelector(R.drawable.pay_button_hover);
            historyAdapter.clear();
            historyAdapter.addAll(historyItemEntities);
            historyAdapter.notifyDataSetChanged();
            mGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // While the grid has focus, the previous cell shrinks to 1.0 and the new one
                    // grows to 1.2. Otherwise resetChildScale is called.
                    if (mGridView.hasFocus()) {
                        if (mView != null) CommonUtils.performFocusScale(false, mView, 1.0f, 1.0f);
                        if (mGridView.getSelectedView() != null) {
                            mView = mGridView.getSelectedView();
                            CommonUtils.performFocusScale(true, mView, 1.2f, 1.2f);
                        }
                    } else mGridView.resetChildScale();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            mGridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (!b) {
                        if (mView != null) {
                            CommonUtils.performFocusScale(false, mView, 1.0f, 1.0f);
                        }
                    }
                }
            });
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if (historyAdapter != null) {
                        if (CalberioCartoonApp.isVipNow) {
                            // VIP path: the vid goes to addLDataCenterVideo and the record is
                            // logged, then the whole record, with its playIndex and playProgress,
                            // is passed to startPlayActivityByRecordVid.
                            CommonUtils.addLDataCenterVideo(CalberioCartoonApp.getApp(), historyAdapter.getItem(i).vid);
                            LogUtil.log("播放历史记录的数据是" + historyAdapter.getItem(i).toString());
                            CommonUtils.startPlayActivityByRecordVid(getActivity(), historyAdapter.getItem(i));
                        } else {
                            // Non-VIP path: nothing plays. PayIntroduceActivity opens with the
                            // extras _type set to 1 and _cartoonId set to the record's vid.
                            startActivity(new Intent(CalberioCartoonApp.getApp(), PayIntroduceActivity.class).putExtra("_type", 1).putExtra("_cartoonId", historyAdapter.getItem(i).vid));
                        }
                    }

                }
            });
        }
    }

    /**
     * With true, the selected cell, if there is one, is enlarged and stored in mView before the
     * grid becomes focusable. With false, only focusability is removed, and the focus listener
     * shrinks the cell. Before onCreateView, mGridView is null and nothing happens.
     */
    public void setGridViewFocus(boolean b) {
        if (b) {
            if (mGridView != null) {
                if (mGridView.getSelectedView() != null) {
                    mView = mGridView.getSelectedView();
                    CommonUtils.performFocusScale(true, mView, 1.2f, 1.2f);
                }
                mGridView.setFocusable(true);
            }
        } else {
            if (mGridView != null)
                mGridView.setFocusable(false);
        }
    }
}
