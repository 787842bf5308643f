/*
 * Groups tracks into sections for a SectionedBaseAdapter bound to a DragSortListView. Each section
 * is a MediaStruct that pairs a section value with its tracks. getSectionCount and
 * getCountForSection give the shape of the list, and getSectionHeaderView and getItemView bind
 * headers and track rows. Headers treat the section value as a star count with a plural label, or
 * show a no-score string when it is zero or below. Rows show the title, the artist, a rating bar,
 * the play-now icon and the add-mode checkbox. getItem and getItemId return fixed values, so row
 * data is reached only through entityList.
 */
package com.mitara.music.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mitara.music.R;
import com.mitara.music.activities.MusicMain;
import com.mitara.music.fragments.AllTracksFragment;
import com.mitara.music.netease.TrackEntity;
import com.mitara.music.ui.widgets.DragSortListView;
import com.mitara.music.ui.widgets.SectionedBaseAdapter;
import com.mitara.music.utils.MusicUtils;
import app.music.util.MusicUtils2;

import java.util.ArrayList;

public class SortedTrackAdapter extends SectionedBaseAdapter {
    private final LayoutInflater layoutInflater;
    /**
     * Outer list of sections in display order, kept by reference. There is no null check on it, so
     * results must be non-null.
     */
    private final ArrayList<MediaStruct> entityList;
    private final AllTracksFragment fragment;
    /**
     * Header text for sections whose value is 0 or negative.
     */
    private final String noscoreString;
    private final int maxwidth1;
    private final int maxwidth2;
    private final MusicMain act;

    /**
     * One section: section is the value the header shows, narrowed to int as a star count.
     * entityList holds that section's tracks in row order.
     */
    public static class MediaStruct {
        public long section;
        public ArrayList<TrackEntity> entityList;

        public MediaStruct(long section, ArrayList<TrackEntity> entityList) {
            this.section = section;
            this.entityList = entityList;
        }
    }

    public SortedTrackAdapter(Context context, ArrayList<MediaStruct> results, AllTracksFragment fragment, DragSortListView dragSortListView) {
        super(dragSortListView);
        this.layoutInflater = LayoutInflater.from(context);
        this.entityList = results;
        this.fragment = fragment;
        this.noscoreString = context.getResources().getString(R.string.nostar);
        // Title widths here come from the maxwidth3 and maxwidth4 dimensions. maxwidth1 is applied
        // when the play-now icon shows and maxwidth2 when it is hidden.
        maxwidth1 = context.getResources().getDimensionPixelSize(R.dimen.item_text_maxwidth3);
        maxwidth2 = context.getResources().getDimensionPixelSize(R.dimen.item_text_maxwidth4);
        act = (MusicMain)context;
    }

    @Override
    public Object getItem(int section, int position) {
        return null;
    }

    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    @Override
    public int getSectionCount() {
        return entityList.size();
    }

    @Override
    public int getCountForSection(int section) {
        // A section's row count is the size of its own track list; an empty inner list gives 0
        // rows for that section.
        return entityList.get(section).entityList.size();
    }

    @Override
    public View getItemView(int section, int position, View convertView,ViewGroup parent) {
        View view = convertView;
        ViewHolderList viewholder;

        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_select_track_list,null);
            viewholder = new ViewHolderList(view);
            view.setTag(viewholder);
        } else {
            viewholder = (ViewHolderList) view.getTag();
        }

        // Rows are addressed by section and by position inside it. For example, section 1,
        // position 2 is the third track of the second MediaStruct.
        MediaStruct mediaStruct = entityList.get(section);
        TrackEntity entity = mediaStruct.entityList.get(position);
        // The icon shows only for the locally playing track whose id equals colidx. Both branches
        // set the title width, so a recycled row never keeps the wrong one.
        if(!MusicUtils2.isNetResource() && MusicUtils2.getAudioId() == entity.colidx){
            viewholder.iv_play_now.setVisibility(View.VISIBLE);
            viewholder.mViewHolderLineOne.setMaxWidth(maxwidth1);
        }else{
            viewholder.iv_play_now.setVisibility(View.GONE);
            viewholder.mViewHolderLineOne.setMaxWidth(maxwidth2);
        }
        if (act.isAddModeState()) {
            viewholder.cb_del.setVisibility(View.VISIBLE);
            // Both checked states are set because a recycled row may still show an old check mark.
            if(fragment.isContainCheckedPosition(entity))
                viewholder.cb_del.setChecked(true);
            else
                viewholder.cb_del.setChecked(false);
        } else {
            viewholder.cb_del.setVisibility(View.GONE);
        }

        // The rating bar is made visible on every row here, with the score cast to int as its
        // progress.
        viewholder.rb_score.setVisibility(View.VISIBLE);
        viewholder.rb_score.setProgress((int)entity.score);

        viewholder.mViewHolderLineOne.setText(entity.trackName);
        viewholder.mViewHolderLineTwo.setText(entity.artistName);

        return view;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView,ViewGroup parent) {
        TextView mTextView = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.smartlist_header,
                    null);
            mTextView = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(mTextView);
        } else {
            mTextView = (TextView) convertView.getTag();
        }

        // The section value is narrowed to int. For example, 3 gives "3 " followed by the Stars
        // plural form chosen for 3, while 0 falls through to noscoreString.
        final int star = (int) entityList.get(section).section;
        if(star > 0){
            StringBuilder buffer = new StringBuilder();
            // The plural string is read through the fragment's activity, so the fragment must be
            // attached when headers bind.
            buffer.append(star).append(" ")
            .append(fragment.getActivity().getResources().getQuantityString(R.plurals.Stars,
                    star));
            mTextView.setText(buffer.toString());
        }else{
            mTextView.setText(noscoreString);
        }
        // Section headers consume touches
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
               return true;
            }
        });

        return convertView;
    }

    public class ViewHolderList {
        public TextView mViewHolderLineOne;
        public TextView mViewHolderLineTwo;
        public CheckBox  cb_del;
        public RatingBar rb_score;
        public ImageView iv_play_now;

        public ViewHolderList(View convertView) {
            mViewHolderLineOne = (TextView) convertView.findViewById(R.id.listview_item_line_one);
            mViewHolderLineTwo = (TextView) convertView.findViewById(R.id.listview_item_line_two);
            cb_del = (CheckBox) convertView.findViewById(R.id.cb_del);
            rb_score = (RatingBar) convertView.findViewById(R.id.rb_score);
            iv_play_now =  (ImageView) convertView.findViewById(R.id.iv_play_now);
        }
    }
}
