/*
 * Lists the songs of one cloud album in a recycler view, with a CD header above each disc when the
 * album spans more than one. setCdInfo copies the album's songs, decides the multi-disc flag and
 * refreshes the list. Header ids and header views then read each song's disc serial. Rows are
 * built by createViewHolder and bound through TrackedViewAdapter, which records every bound holder
 * so it can be unbound later.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.cloud.bean.AlbumInfo;
import app.cloud.bean.SongInfo;

import com.mitara.music.R;
import com.mitara.music.fragments.FragmentController;
import com.mitara.music.ui.widgets.MusicDownloadView;
import com.mitara.music.ui.widgets.StretchTextView;
import com.mitara.widget.smartList.HeadersAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class CdSongAdapter extends TrackedViewAdapter<CdSongAdapter.CdSongViewHolder> implements HeadersAdapter {
    public List<SongInfo> songs = new ArrayList<SongInfo>();
    public Context context;
    public AlbumInfo cdInfo;
    public int count;
    public boolean multiCd = false;
    public LayoutInflater inflater;
    public final FragmentController fragmentController;

    public CdSongAdapter(Context context, FragmentController fragmentController) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.fragmentController = fragmentController;
    }

    /**
     * Uses the album's own disc count when it is non-zero. When it is 0, counts the distinct disc
     * serials among the loaded songs and writes that count back, so later calls skip the scan. For
     * serials 1, 1, 2 the count is 2 and the result is true. cdInfo and songs must be set first,
     * which setCdInfo does.
     */
    public final boolean hasMultipleCds() {
        int count = cdInfo.getCd_count();
        if (count == 0){
            HashSet<Integer> cds = new HashSet<Integer>();
            for (SongInfo song : songs) {
                cds.add(song.getCdSerial());
            }
            count = cds.size();
            cdInfo.setCd_count(count);

        }

        return count>1;
    }

    @Override
    public long getHeaderId(int position) {
        // An empty list yields id 1. Otherwise songs on the same disc share the disc serial as
        // their id and fall under one header.
        if (songs.size() == 0 ) {
            return 1;
        } else {
            SongInfo song = songs.get(position);
            return song.getCdSerial();
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.clover_header_line_item, null);
        }
        TextView header = (TextView) convertView.findViewById(R.id.clover_header_id);

        // With a single disc the header is hidden, so no CD label shows.
        if(multiCd) {
            header.setVisibility(View.VISIBLE);
            SongInfo song = songs.get(position);
            header.setText(context.getResources().getString(R.string.cd_serial, song.getCdSerial()));
        } else {
            header.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return songs.get(position);
    }

    public void setCdInfo(AlbumInfo cdAlbumInfo) {
        this.cdInfo = cdAlbumInfo;
        List<SongInfo> songsData = cdInfo.getSongs();
        // The songs are replaced before hasMultipleCds runs, because its fallback count reads this
        // list.
        songs.clear();
        songs.addAll(songsData);
        multiCd = hasMultipleCds();
        notifyDataSetChanged();
    }

    @Override
    public CdSongViewHolder createViewHolder(ViewGroup parent,int position) {
        View songInfoView = inflater.inflate(R.layout.library_cloud_song_item, parent, false);
        StretchTextView playingIndicator = (StretchTextView)songInfoView.findViewById(R.id.playing);
        TextView mName = (TextView)songInfoView.findViewById(R.id.artist_name);
        ImageButton moreBtn = (ImageButton)songInfoView.findViewById(R.id.btn_more);
        ImageView decorate = (ImageView)songInfoView.findViewById(R.id.cloud_music_album_art);
        MusicDownloadView downloadView = (MusicDownloadView)songInfoView.findViewById(R.id.cloud_download_btn);
        ImageView cloudBadge = (ImageView)songInfoView.findViewById(R.id.cloud_bade);
        return new CdSongViewHolder(fragmentController, songInfoView, decorate, playingIndicator, mName, moreBtn, downloadView, cloudBadge);
    }

    @Override
    public void onBindViewHolder(CdSongViewHolder holder, int position) {
        // super gives the holder the fragment and adds it to the tracked set before the song is
        // bound.
        super.onBindViewHolder(holder, position);
        SongInfo song = songs.get(position);
        holder.bind(songs.get(position));
        holder.trackNumber.setText(String.valueOf(song.getTrack()));
    }

    @Override
    public int getItemCount() {
        // Also stores the size in the count field each time it is asked.
        count = 0;
        if (songs.size() > 0) {
            count = songs.size();
        }
        return count;
    }

    public static class CdSongViewHolder extends TrackItemHolder {
        public TextView trackNumber;

        public CdSongViewHolder(FragmentController controller,View view, ImageView albumArt, StretchTextView playingIndicator, TextView titleText, ImageButton moreButton, MusicDownloadView downloadView,ImageView badgeView) {
            super(controller, view, albumArt, playingIndicator, titleText, moreButton, downloadView, badgeView);
            trackNumber = (TextView)view.findViewById(R.id.track_number);
        }
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
