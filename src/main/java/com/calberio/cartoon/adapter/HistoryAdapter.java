/*
 * Adapts a list of RecordItemEntity play records to grid cells. item_history is inflated once per
 * reused view, and its poster and title views are kept in a ViewHolder on the view's tag. Posters
 * load through Universal Image Loader with the app's rounded-corner options.
 */
package com.calberio.cartoon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberio.cartoon.R;
import com.calberio.cartoon.common.CalberioCartoonApp;
import com.calberio.cartoon.entity.RecordItemEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Play-history grid cells: the record's picture and title.
 */
public class HistoryAdapter extends ArrayAdapter<RecordItemEntity> {
    private LayoutInflater inflater;

    public HistoryAdapter(Context context) {
        // Resource id 0 is passed because getView inflates its own layout and never uses
        // ArrayAdapter's default view.
        super(context, 0);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the position, so it changes when items are inserted or removed before
        // it.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // This is inflated with a null parent, so the layout root's own params are dropped;
            // the explicit AbsListView params below set every cell to 318 by 234 pixels.
            convertView = inflater.inflate(R.layout.item_history, null);
            // Same fixed cell as the game-removal grid, which shares the fragment_histroy layout.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(318, 234);
            convertView.setLayoutParams(layoutParams);
            // Focus stays on the grid; the fragment scales the selected cell.
            convertView.setFocusable(false);
            ViewHolder holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.img_history_poster);
            holder.textView = (TextView) convertView.findViewById(R.id.tv_history_title);
            convertView.setTag(holder);
        }
        // This holds for both new and recycled views, because each view gets its holder when it is
        // first inflated.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        RecordItemEntity item = getItem(position);
        ImageLoader.getInstance().displayImage(item.imagePath, holder.imageView, CalberioCartoonApp.mRoundOptions);
        holder.textView.setText(item.title);
        return convertView;
    }

    class ViewHolder {
        ImageView imageView;
        TextView textView;
    }
}
