/*
 * Lists TrackEntity objects in the selectable-track layout with a plain BaseAdapter. Each row
 * shows the title, the artist, an add-mode checkbox and, when the constructor flag asks for it, a
 * score rating bar. Add mode is read from the MusicMain activity and checked state from the
 * fragment on every bind. So after either changes, notifyDataSetChanged is enough to redraw the
 * rows with the new state.
 */
package com.mitara.music.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mitara.music.R;
import com.mitara.music.activities.MusicMain;
import com.mitara.music.fragments.AllTracksFragment;
import com.mitara.music.netease.TrackEntity;

import java.util.List;

public class SortTrackAdapter extends BaseAdapter {
    private final LayoutInflater layoutInflater;
    private final List<TrackEntity> objects;
    private final AllTracksFragment fragment;
    private final MusicMain act;
    /**
     * Fixed at construction; decides whether getView shows the rating bar and fills it with the
     * score.
     */
    private final boolean useRatingBar;

    public SortTrackAdapter(Context context, List<TrackEntity> results, AllTracksFragment fragment, boolean useRatingBar) {
        super();
        layoutInflater = LayoutInflater.from(context);
        objects = results;
        this.fragment = fragment;
        this.useRatingBar = useRatingBar;
        // Requires the context to be a MusicMain, otherwise this cast throws ClassCastException.
        act = (MusicMain)context;
    }

    @Override
    public int getCount() {
        // Only this method treats a null list as empty; getItem and getView index it directly.
        return objects == null ? 0 : objects.size();
    }

    @Override
    public TrackEntity getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so an id names a slot, not a track.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its holder in the tag, so views are looked up only when a row is
        // first inflated.
        View view = convertView;
        ViewHolderList viewholder;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_select_track_list, null);
            viewholder = new ViewHolderList(view);
            view.setTag(viewholder);
        } else {
            viewholder = (ViewHolderList) view.getTag();
        }

        TrackEntity entity = objects.get(position);

        if (act.isAddModeState()) {
            viewholder.cb_del.setVisibility(View.VISIBLE);
            // Both checked states are set because a recycled row may carry the previous track's
            // check mark.
            if(fragment.isContainCheckedPosition(entity))
                viewholder.cb_del.setChecked(true);
            else
                viewholder.cb_del.setChecked(false);
        } else {
            viewholder.cb_del.setVisibility(View.GONE);
        }
        if(useRatingBar){
            viewholder.rb_score.setVisibility(View.VISIBLE);
            // The score is cast to int before use as the bar's progress.
            viewholder.rb_score.setProgress((int)entity.score);
        }

        viewholder.mViewHolderLineOne.setText(entity.trackName);
        viewholder.mViewHolderLineTwo.setText(entity.artistName);

        return view;
    }

    public class ViewHolderList {
        public TextView mViewHolderLineOne;
        public TextView mViewHolderLineTwo;
        public CheckBox  cb_del;
        public RatingBar rb_score;

        public ViewHolderList(View convertView) {
            mViewHolderLineOne = (TextView) convertView.findViewById(R.id.listview_item_line_one);
            mViewHolderLineTwo = (TextView) convertView.findViewById(R.id.listview_item_line_two);
            cb_del = (CheckBox) convertView.findViewById(R.id.cb_del);
            rb_score = (RatingBar) convertView.findViewById(R.id.rb_score);
        }
    }
}
