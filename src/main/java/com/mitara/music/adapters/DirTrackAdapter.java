/*
 * Lists TrackEntity objects from a plain List in a track-picking view, with the track name and
 * artist on each row. Each bind reads the activity's add-mode flag to decide whether a selection
 * checkbox shows, and asks the fragment whether the entity is already checked. A constructor flag
 * decides whether a rating bar shows the entity's score.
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
import com.mitara.music.fragments.DirectoryTrackListFragment;
import com.mitara.music.netease.TrackEntity;

import java.util.List;

public class DirTrackAdapter extends BaseAdapter {

    private final LayoutInflater layoutInflater;
    private final List<TrackEntity> objects;
    private final DirectoryTrackListFragment fragment;
    private final boolean useRatingBar;
    private final MusicMain act;

    public DirTrackAdapter(Context context, List<TrackEntity> objects, DirectoryTrackListFragment fragment, boolean useRatingBar){
        layoutInflater = LayoutInflater.from(context);
        this.objects = objects;
        this.fragment = fragment;
        this.useRatingBar = useRatingBar;
        // The context must be a MusicMain, otherwise construction fails with a ClassCastException.
        this.act = (MusicMain) context;
    }
    @Override
    public int getCount() {
        // A null list is treated as empty here.
        return objects == null ? 0 : objects.size();
    }

    @Override
    public TrackEntity getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when the list changes and are not stable.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolderList viewholder;
        if(convertView==null){
            view = layoutInflater.inflate(R.layout.item_select_track_list,null);
            viewholder = new ViewHolderList(view);
            view.setTag(viewholder);
        }else{
            view = convertView;
            viewholder = (ViewHolderList) view.getTag();
        }
        TrackEntity entity = objects.get(position);
        // This is read on every bind, so a change of the activity's mode shows on the next redraw;
        // both branches set visibility and check state so a recycled row never keeps another
        // track's state.
        if(act.isAddModeState()){
            viewholder.cb_del.setVisibility(View.VISIBLE);
            if(fragment.isContainCheckedPosition(entity)){
                viewholder.cb_del.setChecked(true);
            }else{
                viewholder.cb_del.setChecked(false);
            }
        }else{
            viewholder.cb_del.setVisibility(View.GONE);
        }
            
        if(useRatingBar){
            viewholder.rb_score.setVisibility(View.VISIBLE);
            // The score is cast to int for the progress, dropping any fractional part.
            viewholder.rb_score.setProgress((int)entity.score);
        }else{
            viewholder.rb_score.setVisibility(View.GONE);
        }
        viewholder.mViewHolderLineOne.setText(entity.trackName);
        viewholder.mViewHolderLineTwo.setText(entity.artistName);
        return view;
    }

    /**
     * Row holder kept in the view tag; it looks up the two text lines, the checkbox and the rating
     * bar once per inflated view.
     */
    public class ViewHolderList {
        public TextView mViewHolderLineOne;
        public TextView mViewHolderLineTwo;
        public CheckBox cb_del;
        public RatingBar rb_score;

        public ViewHolderList(View pView) {
            mViewHolderLineOne = (TextView) pView.findViewById(R.id.listview_item_line_one);
            mViewHolderLineTwo = (TextView) pView.findViewById(R.id.listview_item_line_two);
            cb_del = (CheckBox) pView.findViewById(R.id.cb_del);
            rb_score = (RatingBar) pView.findViewById(R.id.rb_score);
        }
    }

}
