/*
 * Maps a list of result groups onto SectionedBaseAdapter, with each group as a section and its
 * entityList as the rows. Each group's section number chooses which entity field a row and its
 * header show. Item and header views reuse convertView or inflate from the parent's context. The
 * fragment supplies the header strings and, in add mode, whether a song is checked.
 */
package com.mitara.music.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mitara.music.R;
import com.mitara.music.fragments.LocalSearchFragment;
import com.mitara.music.netease.TrackEntity;
import com.mitara.music.ui.widgets.SectionedBaseAdapter;

import java.util.ArrayList;

/**
 * Results of LocalSearchFragment: one section per MediaStruct (1 songs, 2 artists, 3 albums) under
 * the fragment's section titles. A song row shows its title over its artist, an artist row the
 * artist, an album row the album over its artist. In add mode a song row's check box shows whether
 * the fragment has the song among the tracks being added.
 */
public class LocalSearchResultAdapter extends SectionedBaseAdapter {
    private final LocalSearchFragment fragment;
    /**
     * Used as given: the adapter neither copies this list nor notifies on its changes.
     */
    private final ArrayList<SearchResultAdapter.MediaStruct> results;
    private final boolean addMode;

    public LocalSearchResultAdapter(LocalSearchFragment fragment,
            ArrayList<SearchResultAdapter.MediaStruct> results, boolean addMode) {
        // The base gets null, and views are inflated from each parent's context instead of a
        // stored one.
        super(null);
        this.fragment = fragment;
        this.results = results;
        this.addMode = addMode;
    }

    @Override
    public Object getItem(int section, int position) {
        return results.get(section).entityList.get(position);
    }

    @Override
    public long getItemId(int section, int position) {
        // The row id is the entity's colidx, not its position in the section.
        return results.get(section).entityList.get(position).colidx;
    }

    @Override
    public int getSectionCount() {
        return results.size();
    }

    @Override
    public int getCountForSection(int section) {
        return results.get(section).entityList.size();
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        // Every field below is set on each call, so a recycled row carries nothing over from its
        // earlier use.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_track_list, parent, false);
        TextView lineOne = (TextView) view.findViewById(R.id.listview_item_line_one);
        TextView lineTwo = (TextView) view.findViewById(R.id.listview_item_line_two);
        CheckBox check = (CheckBox) view.findViewById(R.id.cb_del);
        view.findViewById(R.id.rb_score).setVisibility(View.GONE);
        int type = results.get(section).section;
        TrackEntity entity = results.get(section).entityList.get(position);
        // Any type other than 1 or 2 shows the album name, so 3 gives the album.
        lineOne.setText(type == 1 ? entity.trackName : type == 2 ? entity.artistName : entity.album);
        lineTwo.setText(entity.artistName);
        // Artist rows hide line two, since line one already holds the artist name.
        lineTwo.setVisibility(type == 2 ? View.GONE : View.VISIBLE);
        check.setVisibility(addMode && type == 1 ? View.VISIBLE : View.GONE);
        // The tick is cleared whenever add mode is off or the row is not a song, so a recycled
        // song row never keeps a stale check. The fragment's lookup gets the position within the
        // section together with the entity.
        check.setChecked(addMode && type == 1 && fragment.isContainCheckedPosition(position, entity));
        return view;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.smartlist_header, parent, false);
        // Headers use the same mapping as rows: 1 is the song title, 2 the artist title, anything
        // else the album title.
        int type = results.get(section).section;
        ((TextView) view.findViewById(R.id.text)).setText(type == 1 ? fragment.mSongString
                : type == 2 ? fragment.mArtistString : fragment.mAlbumString);
        return view;
    }
}
