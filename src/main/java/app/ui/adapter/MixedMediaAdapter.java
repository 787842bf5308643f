/*
 * Fills search-result rows for one SearchResult2.Section, all using the track_preview_item layout
 * and a PlayStateHolder kept in each view's tag. getView switches on the section's type and
 * unwraps each ValueHolder, whose flag picks which class the value is cast to. It then hands off
 * to a bind method that sets visibilities, the highlighted texts and the cover. Holders bound to
 * SongInfo or Track values are tracked in two sets, so setData can unbind them all before a new
 * section replaces the old one. The keyword and highlight switch stored by setData govern every
 * text set through setHighlightableText.
 */
package app.ui.adapter;

import android.app.Fragment;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.cloud.bean.AlbumInfo;
import app.cloud.bean.Artist2;
import app.cloud.bean.MusicCollection;
import app.cloud.bean.SongInfo;
import app.data2.SearchResult2;
import app.data2.ShareHelper2;
import app.data2.ValueHolder;
import app.music.util.MusicUtils;
import app.music.util.MusicUtils2;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.entity.Album;
import com.mitara.music.entity.Artist;
import com.mitara.music.entity.Track;
import com.mitara.music.fragments.FragmentController;
import com.mitara.music.ui.widgets.MusicDownloadView;
import com.mitara.music.ui.widgets.StretchTextView;
import com.mitara.music.utils.ImageGetter;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Adapter for one section of search results: songs, albums, artists or playlists.
 */
public class MixedMediaAdapter extends BaseAdapter {

    /**
     * Holders bound through bindSong; clearHolders unbinds each one and then empties the set.
     */
    public HashSet<PlayStateHolder> songHolders = new HashSet<PlayStateHolder>();
    /**
     * The same for holders bound through bindTrack; the HashSet keeps a recycled holder from being
     * listed twice.
     */
    public HashSet<PlayStateHolder> trackHolders = new HashSet<PlayStateHolder>();
    /**
     * Null until setData runs; getCount and getItem treat null as empty, and getView assumes it is
     * set, which holds while getCount is nonzero.
     */
    public SearchResult2.Section section;
    public LayoutInflater inflater;
    public FragmentController fragmentController;
    public final ColorStateList normalColorStateList;
    public final ColorStateList highlightColorStateList;
    public final int highlightColor;
    public final DisplayImageOptions albumImageOptions;
    public final DisplayImageOptions artistImageOptions;
    public final DisplayImageOptions collectionImageOptions;
    public final ImageLoader imageLoader;
    public Fragment fragment;
    /**
     * Used for span highlighting and for getArtistDisplayName's contains test.
     */
    public String keyword;
    public boolean highlightEnabled;

    public MixedMediaAdapter(Context context, FragmentController fragmentController) {
        super();
        this.fragmentController = fragmentController;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        // One dimension in pixels, truncated to int, sizes every cover crop below.
        final int imageSize = (int) context.getResources().getDimension(R.dimen.track_preview_item_image_size);
        // Artist covers: the downloaded bitmap is center-cropped to imageSize by imageSize and
        // then masked with the oval drawable, and the intermediate crop is recycled once the
        // masked bitmap exists.
        artistImageOptions = ImageGetter.buildOptions(R.drawable.album_placeholder, R.drawable.album_default, new BitmapProcessor() {
            @Override
            public Bitmap process(Bitmap bitmap) {
                Bitmap tmp = ImageGetter.centerCropBitmap(bitmap, imageSize, imageSize);
                Bitmap result = MusicUtils.drawMaskedResource(SmartisanApplication.getApplication(),
                        tmp, R.drawable.track_item_image_mask_oval);
                if (tmp != null && !tmp.isRecycled()) {
                    tmp.recycle();
                }
                return result;
            }
        });
        // Album covers use square options of the same size, with ImageGetter.uriProcessor handed
        // to the downloader as its extra.
        albumImageOptions = ImageGetter.buildSquareOptions(R.drawable.album_placeholder,
                R.drawable.album_default, imageSize, new ImageGetter.DisplayConfig() {
                    @Override
                    public DisplayImageOptions.Builder config(DisplayImageOptions.Builder builder) {
                        builder.extraForDownloader(ImageGetter.uriProcessor);
                        return builder;
                    }
                });
        // Playlist and album-info logos use the square options without that extra.
        collectionImageOptions = ImageGetter.buildSquareOptions(R.drawable.album_placeholder,
                R.drawable.album_default, imageSize);
        normalColorStateList = context.getResources().getColorStateList(R.color.track_preview_item_title);
        highlightColorStateList = context.getResources().getColorStateList(R.color.track_title);
        // The span color for keyword matches; bindSong swaps the two color-state lists above onto
        // song titles.
        highlightColor = context.getResources().getColor(R.color.search_result_keyword_highlight_color);
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return section == null ? 0 : section.items.size();
    }

    @Override
    public Object getItem(int position) {
        return section == null ? null : section.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlayStateHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.track_preview_item, null);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PlayStateHolder) convertView.getTag();
        }
        // The background, fragment and binding are reset on every call, because a recycled view
        // may have shown another kind of row.
        convertView.setBackgroundResource(R.drawable.list_item_background);
        holder.setFragment(fragment);
        holder.unbind();
        ArrayList<?> items = section.items;
        // section type: 1 songs, 2 albums, 3 artists, 4 playlists
        switch (section.type) {
            // A true flag means the value is a SongInfo and false means a Track; cases 2 and 3
            // split the same way, while case 4 always casts to MusicCollection, and any other type
            // leaves the row reset but unfilled.
            case 1:
                ValueHolder songHolder = (ValueHolder) items.get(position);
                if (songHolder.getFlag()) {
                    bindSong(holder, (SongInfo) songHolder.getValue());
                } else {
                    bindTrack(holder, (Track) songHolder.getValue());
                }
                break;
            case 2:
                ValueHolder albumInfoHolder = (ValueHolder) items.get(position);
                if (albumInfoHolder.getFlag()) {
                    bindAlbumInfo(holder, (AlbumInfo) albumInfoHolder.getValue());
                } else {
                    bindAlbum(holder, (Album) albumInfoHolder.getValue());
                }
                break;
            case 3:
                ValueHolder artistHolder = (ValueHolder) items.get(position);
                if (artistHolder.getFlag()) {
                    bindArtistChannel(holder, (Artist2) artistHolder.getValue());
                } else {
                    bindArtist(holder, (Artist) artistHolder.getValue());
                }
                break;
            case 4:
                ValueHolder collectionHolder = (ValueHolder) items.get(position);
                bindPlaylist(holder, (MusicCollection) collectionHolder.getValue());
                break;
        }

        return convertView;
    }

    /**
     * The keyword and switch are stored first, and the old holders are unbound before the section
     * changes, so no holder stays bound to an item of the previous section when the rows are
     * redrawn.
     */
    public void setData(SearchResult2.Section section, String highlightKeyword, boolean highlightEnabled) {
        this.highlightEnabled = highlightEnabled;
        this.keyword = highlightKeyword;
        clearHolders();
        this.section = section;
        notifyDataSetChanged();
    }

    /**
     * Unbinds every tracked holder and empties both sets; rows still on screen are bound again on
     * their next getView.
     */
    public void clearHolders(){
        if(songHolders != null && songHolders.size() > 0){
            for (PlayStateHolder holder : songHolders) {
                holder.unbind();
            }
            songHolders.clear();
        }
        if(trackHolders != null && trackHolders.size() > 0){
            for (PlayStateHolder holder : trackHolders) {
                holder.unbind();
            }
            trackHolders.clear();
        }
    }

    /**
     * Collects the row's child views by id; the PlayStateHolder constructor takes the cover before
     * the playing indicator.
     */
    public final PlayStateHolder createHolder(View view) {
        ImageView cover = (ImageView) view.findViewById(R.id.album_art);
        StretchTextView title = (StretchTextView) view.findViewById(R.id.title);
        TextView artist = (TextView) view.findViewById(R.id.artist);
        ImageButton more = (ImageButton) view.findViewById(R.id.more);
        ImageView playingIndicator = (ImageView) view.findViewById(R.id.now_playing_icon);
        ImageView cloudBadge = (ImageView) view.findViewById(R.id.quality_badge);
        MusicDownloadView downloadView = (MusicDownloadView) view.findViewById(R.id.download);
        ImageView playView = (ImageView) view.findViewById(R.id.play_image);
        return new PlayStateHolder(fragmentController, view, cover, playingIndicator, title,
                artist, more, downloadView, playView, cloudBadge);
    }

    /**
     * convert string value with highlight to spannable string
     *
     * @param value string to be set with highlight style
     * @return highlighted string of spannable object
     */
    public SpannableStringBuilder highlightKeyword(String value) {
        return MusicUtils2.highlightText(keyword, value, highlightColor);
    }

    /**
     * set value to TextView
     * @param textView The textview to be set value
     * @param value value to be set, an empty string is set if value is null or empty
     */
    public final void setHighlightableText(TextView textView, String value) {
        // Null becomes the empty string, so neither highlighting nor setText ever receives null.
        if(TextUtils.isEmpty(value)){
            value = "";
        }
        if (highlightEnabled) {
            textView.setText(highlightKeyword(value));
        } else {
            textView.setText(value);
        }
    }

    /**
     * Playlist rows hide the badge, indicator, art and play views; the title shows the collection
     * name and the second line the user name, and the logo loads as a square cover.
     */
    public final void bindPlaylist(PlayStateHolder holder, MusicCollection value) {
        holder.qualityBadge.setVisibility(View.GONE);
        holder.playingIndicator.setVisibility(View.GONE);
        holder.artView.setVisibility(View.GONE);
        holder.playView.setVisibility(View.GONE);
        holder.titleView.setShowingPlayImage(false);
        setHighlightableText(holder.titleView, value.getCollectionName());
        setHighlightableText(holder.artistView, value.getUserName());
        holder.artistView.setVisibility(View.VISIBLE);
        holder.moreView.setVisibility(View.VISIBLE);
        String artKey = value.getCollectionLogo();
        imageLoader.displayImage(artKey, new ImageViewAware(holder.albumCover, true), collectionImageOptions);
    }

    /**
     * Artist2 rows show only the name, passed through MusicUtils2.getDisplayArtist, and a
     * round-masked thumbnail; the second line and the more button are hidden.
     */
    public final void bindArtistChannel(PlayStateHolder holder, Artist2 value) {
        holder.qualityBadge.setVisibility(View.GONE);
        holder.playingIndicator.setVisibility(View.GONE);
        holder.artView.setVisibility(View.GONE);
        holder.playView.setVisibility(View.GONE);
        holder.titleView.setShowingPlayImage(false);
        String displayArtist = MusicUtils2.getDisplayArtist(value.getArtistName());
        setHighlightableText(holder.titleView, displayArtist);
        holder.artistView.setVisibility(View.GONE);
        holder.moreView.setVisibility(View.GONE);
        String artKey = MusicUtils.getThumbUrl220(value.getArtistLogo());
        imageLoader.displayImage(artKey, new ImageViewAware(holder.albumCover, true), artistImageOptions);
    }

    /**
     * Same layout as bindPlaylist, filled with the album and artist names and the album logo.
     */
    public final void bindAlbumInfo(PlayStateHolder holder, AlbumInfo value) {
        holder.qualityBadge.setVisibility(View.GONE);
        holder.playingIndicator.setVisibility(View.GONE);
        holder.artView.setVisibility(View.GONE);
        holder.playView.setVisibility(View.GONE);
        holder.titleView.setShowingPlayImage(false);
        setHighlightableText(holder.titleView, value.getAlbumName());
        setHighlightableText(holder.artistView, value.getArtistName());
        holder.artistView.setVisibility(View.VISIBLE);
        holder.moreView.setVisibility(View.VISIBLE);
        String artKey = value.getAlbumLogo();
        imageLoader.displayImage(artKey, new ImageViewAware(holder.albumCover, true), collectionImageOptions);
    }

    /**
     * Registers the holder for clearHolders before binding it to the song; the art view is hidden
     * and the play image shown.
     */
    public final void bindSong(PlayStateHolder holder, SongInfo value) {
        songHolders.add(holder);
        holder.bind(value);
        holder.artView.setVisibility(View.GONE);
        holder.playView.setVisibility(View.VISIBLE);
        setHighlightableText(holder.titleView, value.getSongName());
        String singers = MusicUtils2.getDisplayArtist(value.getSingers());
        setHighlightableText(holder.artistView, singers);
        holder.artistView.setVisibility(View.VISIBLE);
        holder.moreView.setVisibility(View.VISIBLE);
        int listenRole = ShareHelper2.getListenUpgradeRole(value);
        // Roles 0 and 3 keep the normal title colors; any other role, such as 1 or 2, switches to
        // the highlight list.
        if (listenRole != 0 && listenRole != 3) {
            holder.titleView.setTextColor(highlightColorStateList);
        } else {
            holder.titleView.setTextColor(normalColorStateList);
        }
    }

    /**
     * Album entity rows build the cover key from the album name, artist name and id, and load it
     * with the album options that carry uriProcessor.
     */
    public final void bindAlbum(PlayStateHolder holder, Album value) {
        holder.qualityBadge.setVisibility(View.GONE);
        holder.playingIndicator.setVisibility(View.GONE);
        holder.playView.setVisibility(View.GONE);
        holder.artView.setVisibility(View.VISIBLE);
        holder.titleView.setShowingPlayImage(false);
        setHighlightableText(holder.titleView, value.getAlbumName());
        setHighlightableText(holder.artistView, value.getArtistName());
        holder.artistView.setVisibility(View.VISIBLE);
        holder.moreView.setVisibility(View.VISIBLE);
        String artKey = ImageGetter.buildAlbumArtKey(value.getAlbumName(), value.getArtistName(), value.getAlbumId(), 0);
        imageLoader.displayImage(artKey, new ImageViewAware(holder.albumCover, true), albumImageOptions);
    }

    /**
     * Artist entity rows use the fixed default_artist image instead of the loader, and hide the
     * second line and the more button.
     */
    public final void bindArtist(PlayStateHolder holder, Artist value) {
        holder.qualityBadge.setVisibility(View.GONE);
        holder.playingIndicator.setVisibility(View.GONE);
        holder.playView.setVisibility(View.GONE);
        holder.artView.setVisibility(View.VISIBLE);
        holder.titleView.setShowingPlayImage(false);
        String artistName = getArtistDisplayName(value);
        setHighlightableText(holder.titleView, artistName);
        holder.artistView.setVisibility(View.GONE);
        holder.moreView.setVisibility(View.GONE);
        holder.albumCover.setImageResource(R.drawable.default_artist);
    }

    /**
     * Falls back to the album artist when the name is empty, exactly "binderdie", or "<unknown>"
     * in any case, and also when the name does not contain the keyword. The contains test is
     * case-sensitive: with keyword "rock" and name "Rock Band" it fails, so the album artist is
     * shown.
     */
    public final String getArtistDisplayName(Artist value) {
        String artistName = value.getArtistName();
        boolean artist_null = TextUtils.isEmpty(artistName);
        boolean binderDie = TextUtils.equals("binderdie", artistName);
        boolean unknown = "<unknown>".equalsIgnoreCase(artistName);
        String displayName;
        if (artist_null || binderDie || unknown) {
            displayName = value.getAlbumArtist();
        } else {
            displayName = artistName;
            if (!displayName.contains(keyword)) { //display albumArtist when artistName does not contain the keyword.
                displayName = value.getAlbumArtist();
            }
        }
        return displayName;
    }

    /**
     * Registers the holder for clearHolders and unbinds it again before binding. The download view
     * is then shown as complete, with sweep angle 360 and the downloaded icon.
     */
    public final void bindTrack(PlayStateHolder holder, Track value) {
        trackHolders.add(holder);
        holder.unbind();
        String artKey = ImageGetter.buildAlbumArtKey(value.getAlbumName(), value
                .getArtistName(), value.getAlbumId(), 0);
        holder.qualityBadge.setVisibility(View.GONE);
        holder.playingIndicator.setVisibility(View.GONE);
        holder.artView.setVisibility(View.GONE);
        holder.playView.setVisibility(View.VISIBLE);
        holder.downloadView.setVisibility(View.VISIBLE);
        holder.downloadView.setSweepAngleNow(360);
        holder.downloadView.setImageResource(R.drawable.download_downloaded);

        setHighlightableText(holder.titleView, value.getTrackName());
        setHighlightableText(holder.artistView, value.getArtistName());
        holder.artistView.setVisibility(View.VISIBLE);
        // Click handling and play state are bound to the track after the texts are set.
        holder.bindTrackClick(value);
        holder.bindPlayState(value);
        holder.moreView.setVisibility(View.VISIBLE);
        imageLoader.displayImage(artKey, new ImageViewAware(holder.albumCover, true), albumImageOptions);
    }
}
