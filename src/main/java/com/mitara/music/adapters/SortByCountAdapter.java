/*
 * Binds a list of TrackEntity objects to rows of the play-count layout in a DragSortListView. Each
 * row shows the track's play count, its title and an "artist - album" line. The constructor reads
 * two title widths once and casts the context to MusicMain. For each row, getView compares the
 * entity's colidx with MusicUtils2's audio id to decide whether to show the play-now icon. It asks
 * the activity for add mode and the fragment for checked state to drive the checkbox. The list is
 * kept by reference, so later changes to it appear on the next bind.
 */
package com.mitara.music.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitara.music.R;
import com.mitara.music.activities.MusicMain;
import com.mitara.music.fragments.AllTracksFragment;
import com.mitara.music.netease.TrackEntity;
import com.mitara.music.ui.widgets.DragSortListView;
import com.mitara.music.utils.MusicUtils;
import app.music.util.MusicUtils2;

import java.util.List;

public class SortByCountAdapter extends DragSortListView.LimitidRefreshBaseAdapter {
    private final LayoutInflater layoutInflater;
    /**
     * Shared with the caller, not copied. getCount treats null as an empty list, but getItem and
     * getView index it directly and so need it non-null.
     */
    private final List<TrackEntity> objects;
    private final AllTracksFragment fragment;
    private final int maxwidth1;
    private final int maxwidth2;
    private final MusicMain act;

    public SortByCountAdapter(Context context, List<TrackEntity> results, AllTracksFragment fragment,
            DragSortListView listView) {
        super(listView);
        layoutInflater = LayoutInflater.from(context);
        objects = results;
        this.fragment = fragment;
        maxwidth1 = context.getResources().getDimensionPixelSize(R.dimen.item_text_maxwidth1);
        maxwidth2 = context.getResources().getDimensionPixelSize(R.dimen.item_text_maxwidth2);
        // The context must be a MusicMain or this cast throws ClassCastException; the activity is
        // asked for add mode on every bind.
        act = (MusicMain) context;
    }

    @Override
    public int getCount() {
        return objects == null ? 0 : objects.size();
    }

    @Override
    public TrackEntity getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id follows the position, not the track, when
        // the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row and its tagged holder when one is given, so findViewById runs only
        // when a row is first inflated.
        View view = convertView;
        ViewHolderList viewholder;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_sort_by_play_count,
                    null);
            viewholder = new ViewHolderList(view);
            view.setTag(viewholder);
        } else {
            viewholder = (ViewHolderList) view.getTag();
        }

        TrackEntity entity = objects.get(position);
        // The icon shows only when MusicUtils2 reports a non-net source and its audio id equals
        // this track's colidx. The title gets maxwidth1 with the icon and maxwidth2 without it,
        // and both branches set the width so a recycled row is always reset.
        if(!MusicUtils2.isNetResource() && MusicUtils2.getAudioId() == entity.colidx){
            viewholder.iv_play_now.setVisibility(View.VISIBLE);
            viewholder.mViewHolderLineOne.setMaxWidth(maxwidth1);
        }else{
            viewholder.iv_play_now.setVisibility(View.GONE);
            viewholder.mViewHolderLineOne.setMaxWidth(maxwidth2);
        }

        if (act.isAddModeState()) {
            viewholder.cb_del.setVisibility(View.VISIBLE);
            // Both checked states are set explicitly because a recycled row may still carry the
            // previous track's check mark.
            if(fragment.isContainCheckedPosition(entity))
                viewholder.cb_del.setChecked(true);
            else
                viewholder.cb_del.setChecked(false);
        } else {
            viewholder.cb_del.setVisibility(View.GONE);
        }
        // playTime is shown as plain digits, e.g. 12 becomes "12".
        viewholder.tv_play_count.setText(String.valueOf(entity.playTime));
        viewholder.mViewHolderLineOne.setText(entity.trackName);
        String descInfor = entity.artistName + " - " + entity.album;
        viewholder.mViewHolderLineTwo.setText(descInfor);

        return view;
    }

    public class ViewHolderList {
        public TextView mViewHolderLineOne;
        public TextView mViewHolderLineTwo;
        public TextView tv_play_count;
        public CheckBox  cb_del;
        public ImageView iv_play_now;

        public ViewHolderList(View convertView) {
            mViewHolderLineOne = (TextView) convertView
                    .findViewById(R.id.listview_item_line_one);
            mViewHolderLineTwo = (TextView) convertView
                    .findViewById(R.id.listview_item_line_two);
            tv_play_count = (TextView) convertView.findViewById(R.id.tv_play_count);
            cb_del = (CheckBox) convertView.findViewById(R.id.cb_del);
            iv_play_now =  (ImageView) convertView.findViewById(R.id.iv_play_now);
        }
    }
}
