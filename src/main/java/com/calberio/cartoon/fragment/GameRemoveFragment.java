/*
 * Shows the games listed in shared preferences in a grid and uninstalls a game when its cell is
 * clicked. initView reads the list once, fills GameRemoveAdapter, and sets up the selection, focus
 * and click listeners. With no games it only shows the empty label and sets up nothing else. mView
 * holds the enlarged cell and is shared by the listeners and setGridViewFocus, so the previous
 * cell can be shrunk back.
 */
package com.calberio.cartoon.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.renmevex.autofitviews.ImageView;
import com.renmevex.autofitviews.TextView;
import com.calberio.cartoon.R;
import com.calberio.cartoon.common.CalberioCartoonApp;
import com.calberio.cartoon.entity.GameEntity;
import com.calberio.cartoon.utils.CommonUtils;
import com.calberio.cartoon.utils.SharedPreferenceUtils;
import com.calberio.cartoon.view.ZoneGridView;
import com.lody.virtual.client.core.VirtualCore;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GameRemoveFragment extends Fragment{
    /**
     * Null until a cell is selected while the grid has focus, or until setGridViewFocus(true)
     * finds a selected cell.
     */
    private View mView;
    private TextView mTvtitle;
    private TextView mTvHint;
    private TextView mTvEmpty;
    /**
     * Read only in initView and never refreshed in onResume, so games installed elsewhere appear
     * only after the view is recreated.
     */
    private List<GameEntity> mGameList;
    private ZoneGridView mGridView;
    private GameRemoveAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the history layout, so initView hides its tv_hint and replaces its title.
        View rootView = inflater.inflate(R.layout.fragment_histroy,null);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initView(View view){
        mGridView = (ZoneGridView) view.findViewById(R.id.gridview_history);
        mTvtitle = (TextView) view.findViewById(R.id.tv_title);
        mTvHint = (TextView) view.findViewById(R.id.tv_hint);
        mTvEmpty = (TextView) view.findViewById(R.id.tv_empty);
        mTvHint.setVisibility(View.GONE);
        mTvtitle.setText(getActivity().getString(R.string.game_remove));
        mAdapter = new GameRemoveAdapter(getActivity());
        // A null or empty result leads to the else branch, which shows only tv_empty.
        mGameList = SharedPreferenceUtils.getExistGames(getActivity());
        if(mGameList!=null && mGameList.size()>=1){
            mTvEmpty.setVisibility(View.GONE);
            mGridView.setAdapter(mAdapter);
            mGridView.setClipToPadding(false);
            // The grid starts unfocusable, and only setGridViewFocus(true) makes it focusable.
            mGridView.setFocusable(false);
            // The platform selector is made transparent, so the highlight comes only from the
            // drawable passed to setMySelector.
            mGridView.setSelector(android.R.color.transparent);
            mGridView.setMySelector(R.drawable.pay_button_hover);
            mAdapter.clear();
            mAdapter.addAll(mGameList);
            mAdapter.notifyDataSetChanged();
            mGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // While the grid has focus, the previous cell shrinks back to 1.0 and the new
                    // one grows to 1.2. Without focus, resetChildScale is called instead.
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
                    // Losing focus shrinks the last enlarged cell. mView is not cleared, so the
                    // next selection sets that cell to 1.0 again, which changes nothing.
                    if (!b) {
                        if (mView != null) {
                            CommonUtils.performFocusScale(false, mView, 1.0f, 1.0f);
                        }
                    }
                }
            });
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if (mAdapter != null) {
                        // The game's package is uninstalled from VirtualCore first, then its
                        // stored entry is removed, then the adapter item, and ArrayAdapter.remove
                        // refreshes the grid. mGameList still holds the removed entry.
                        GameEntity temp = mAdapter.getItem(i);
                        VirtualCore.get().uninstallPackage(temp.gameLabel);
                        SharedPreferenceUtils.removeGamejson(getActivity(),temp);
                        mAdapter.remove(temp);
                    }
                }
            });
        }else{
            mTvEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With true, the selected cell, if there is one, is enlarged and stored in mView before the
     * grid becomes focusable. With false, only focusability is dropped, and the focus listener
     * shrinks the cell once focus leaves. Before onCreateView, mGridView is null and both branches
     * do nothing.
     */
    public void setGridViewFocus(boolean b){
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


    /**
     * Resource 0 goes to super because getView inflates item_game_remove itself.
     */
    class GameRemoveAdapter extends ArrayAdapter<GameEntity> {
        private LayoutInflater inflater;

        private Context context;
        public GameRemoveAdapter(Context context) {
            super(context, 0);
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public long getItemId(int i) {
            // The position is used as the id, so ids shift after a remove.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_game_remove, null);
                // Only new cells get the fixed 318 by 234 layout size; recycled cells already have
                // it.
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(318, 234);
                convertView.setLayoutParams(layoutParams);
                // Cells are not focusable, so focus stays on the grid, which drives selection and
                // scaling.
                convertView.setFocusable(false);
                ViewHolder holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.iv_game);
                holder.imgRemove = (TextView) convertView.findViewById(R.id.iv_remove);
                holder.textView = (TextView) convertView.findViewById(R.id.tv_game_name);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // The poster loads asynchronously through ImageLoader with
            // CalberioCartoonApp.mRoundOptions.
            ImageLoader.getInstance().displayImage(getItem(position).gamePoster, holder.imageView, CalberioCartoonApp.mRoundOptions);
            holder.textView.setText(getItem(position).gameName);
            return convertView;
        }
    }

    /**
     * Stored in each cell's tag, so recycled cells skip findViewById.
     */
    class ViewHolder {
        ImageView imageView;
        TextView textView;
        TextView imgRemove;
    }

}
