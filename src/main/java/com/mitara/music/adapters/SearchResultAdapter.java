/*
 * Backs an expandable search-result list: each SearchResult2.Section gives a header row and one
 * child row per item, and each child is bound by section type and then by a flag or index that
 * tells which bean or entity class the value holds. setGroups replaces the sections and the
 * keyword together, unbinds the play-state holders that song and track rows registered, and
 * refreshes the list. highlightKeyword marks that keyword in the titles and subtitles it is given.
 * Header "more" buttons report the section type to OnMoreClickListener. Rows reuse a
 * PlayStateHolder stored as the view tag, so each bind method resets the visibility of the
 * sub-views it uses, because the same holder may have shown a different kind of item before.
 */
package com.mitara.music.adapters;

import android.app.Fragment;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import app.music.adapter.BaseResultAdapter;
import app.music.util.MusicUtils;
import app.music.util.MusicUtils2;
import app.music.util.ViewUtils;
import app.ui.adapter.PlayStateHolder;
import app.cloud.bean.AlbumInfo;
import app.cloud.bean.Artist2;
import app.cloud.bean.MusicCollection;
import app.cloud.bean.SongInfo;
import app.data2.IndexedValue;
import app.data2.SearchResult2;
import app.data2.ValueHolder;

import com.mitara.music.R;
import com.mitara.music.entity.Album;
import com.mitara.music.entity.Artist;
import com.mitara.music.entity.Track;
import com.mitara.music.fragments.FragmentController;
import com.mitara.music.ui.widgets.MusicDownloadView;
import com.mitara.music.ui.widgets.StretchTextView;
import com.mitara.music.utils.ImageGetter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SearchResultAdapter extends BaseResultAdapter implements Filterable {

    /** One group of local matches: section 1 titles, 2 albums, 3 artists. */
    public static class MediaStruct {
        public int section;
        public ArrayList<com.mitara.music.netease.TrackEntity> entityList;

        public MediaStruct(int section, ArrayList<com.mitara.music.netease.TrackEntity> entityList) {
            this.section = section;
            this.entityList = entityList;
        }
    }

    public final LayoutInflater inflater;
    /**
     * Section titles are resolved once in the constructor and reused by setSectionTitle for every
     * header.
     */
    public final String albumsTitle;
    public final String artistsTitle;
    public final String songsTitle;
    public final String collectionsTitle;
    public final String bestMatchTitle;

    public final ImageLoader imageLoader;
    public final DisplayImageOptions displayOptions;
    public final ColorStateList titleColors;
    public final int highlightColor;

    // The data set that backs the list item
    public ArrayList<SearchResult2.Section> groups = new ArrayList<SearchResult2.Section>();
    public String keyword; /* current search keyword */
    public OnMoreClickListener moreListener;
    /**
     * Holders that were bound to a song or a track are collected here so releaseHolders can unbind
     * them; as a set, a recycled holder bound many times is listed once.
     */
    public HashSet<PlayStateHolder> songHolders = new HashSet<PlayStateHolder>();
    public HashSet<PlayStateHolder> trackHolders = new HashSet<PlayStateHolder>();

    public FragmentController fragmentController;
    public Fragment fragment;

    public static class SectionHeaderHolder {
        public TextView titleView;
        public ImageButton moreButton;
    }

    public interface OnMoreClickListener {
        void onMoreClicked(int sectionType);
    }

    /**
     * Despite the field name, the value given to it is the section type, so listeners receive a
     * section type rather than a row position.
     */
    public class MoreClickListener implements View.OnClickListener {

        public int position;

        public MoreClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // ViewUtils.disableBriefly is applied to the button before the listener is told.
            ViewUtils.disableBriefly(view);
            if (moreListener != null) {
                moreListener.onMoreClicked(position);
            }
        }
    }

    public SearchResultAdapter(Context context, FragmentController fragmentController,
                               OnMoreClickListener moreListener) {
        super(null);
        this.fragmentController = fragmentController;
        this.moreListener = moreListener;

        inflater = LayoutInflater.from(context);

        final Resources resources = context.getResources();
        albumsTitle = resources.getString(R.string.search_section_titles_albums);
        artistsTitle = resources.getString(R.string.search_section_titles_artists);
        songsTitle = resources.getString(R.string.search_section_titles_songs);
        collectionsTitle = resources.getString(R.string.community_title);
        bestMatchTitle = resources.getString(R.string.best_match);

        imageLoader = ImageLoader.getInstance();
        // One set of options serves all images in the list: the same default drawable for loading
        // and failure, corners from the search_artist_img_cicle_radius dimension, and
        // ImageGetter.uriProcessor passed to the downloader as its extra.
        displayOptions = ImageGetter.buildSquareOptions(
                R.drawable.search_artist_default,
                R.drawable.search_artist_default,
                (int) (context.getResources().getDimension(R.dimen.search_artist_img_cicle_radius)),
                new ImageGetter.DisplayConfig() {
                    @Override
                    public DisplayImageOptions.Builder config(DisplayImageOptions.Builder builder) {
                        builder.extraForDownloader(ImageGetter.uriProcessor);
                        return builder;
                    }
                });

        titleColors = context.getResources().getColorStateList(R.color.black_80p);
        highlightColor = context.getResources().getColor(R.color.red);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    /**
     * Every item of the section becomes one child row; nothing here limits the count.
     */
    @Override
    public int getChildCount(int groupPosition) {
        int typedCount = groups.get(groupPosition).items.size();
        return typedCount;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return super.getChildType(groupPosition, childPosition);
    }

    public void clearGroups() {
        groups.clear();
        notifyDataSetChanged();
    }

    /**
     * The returned filter ignores its results, so filtering never changes groups.
     */
    @Override
    public Filter getFilter() {
        return noopFilter;
    }

    /**
     * The header holder is kept in the view tag for reuse; the more button shows only for pinned
     * sections, and its listener is replaced on each bind so it always reports this section's
     * type.
     */
    @Override
    public View getSectionHeaderView(int groupPosition, View convertView, ViewGroup parent) {
        SectionHeaderHolder holder = null;
        View view = null;
        if (convertView == null) {
            view = inflater.inflate(R.layout.list_section_title, null);
            holder = new SectionHeaderHolder();
            holder.titleView = (TextView) view.findViewById(R.id.header_name);
            holder.moreButton = (ImageButton) view.findViewById(R.id.more_btn);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (SectionHeaderHolder) view.getTag();
        }

        final SearchResult2.Section section = groups.get(groupPosition);
        int type = section.type;
        setSectionTitle(type, holder.titleView);
        if (section.pinned) {
            holder.moreButton.setVisibility(View.VISIBLE);
        } else {
            holder.moreButton.setVisibility(View.GONE);
        }
        holder.moreButton.setOnClickListener(new MoreClickListener(type));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
        PlayStateHolder viewHolder;
        View view = null;
        if (null == convertView) {
            view = inflater.inflate(R.layout.search_result_list_item, null);
            viewHolder = createResultHolder(view);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (PlayStateHolder) view.getTag();
        }

        viewHolder.fragment = fragment;
        // Unbinding first drops whatever item the recycled holder showed before, so an old song's
        // play state does not carry over into the new row.
        viewHolder.unbind();
        viewHolder.titleView.setTextColor(titleColors);
        final SearchResult2.Section section = groups.get(groupPosition);
        ArrayList<?> items = section.items;
        // section types: 0 best match, 1 songs, 2 albums, 3 artists, 4 collections
        switch (section.type) {
            case 0:
                bindTypedItem(childPosition, viewHolder, items);
                break;
            case 1:
                ValueHolder songHolder = (ValueHolder) items.get(childPosition);
                if (songHolder.getFlag()) {
                    bindSongItem(viewHolder, (SongInfo) songHolder.getValue());
                } else {
                    bindTrackItem(viewHolder, (Track) songHolder.getValue());
                }
                break;
            case 2:
                ValueHolder albumHolder = (ValueHolder) items.get(childPosition);
                if (albumHolder.getFlag()) {
                    bindAlbumItem(viewHolder, (AlbumInfo) albumHolder.getValue());
                } else {
                    bindAlbumEntity(viewHolder, (Album) albumHolder.getValue());
                }
                break;
            case 3:
                ValueHolder artistHolder = (ValueHolder) items.get(childPosition);
                if (artistHolder.getFlag()) {
                    bindArtistItem(viewHolder, (Artist2) artistHolder.getValue());
                } else {
                    bindArtistEntity(viewHolder, (Artist) artistHolder.getValue());
                }
                break;
            case 4:
                ValueHolder holder = (ValueHolder) items.get(childPosition);
                bindCollectionItem(viewHolder, (MusicCollection) holder.getValue());
                break;
            default:
                break;
        }
        return view;
    }

    /**
     * Finds the row's sub-views and passes them in the order the PlayStateHolder constructor takes
     * them, so the two must be changed together.
     */
    public final PlayStateHolder createResultHolder(View view) {
        ImageView artView = (ImageView) view.findViewById(R.id.artwork);
        StretchTextView titleView = (StretchTextView) view.findViewById(R.id.track_name);
        TextView artistView = (TextView) view.findViewById(R.id.bottom_line);
        ImageButton addView = (ImageButton) view.findViewById(R.id.item_add);
        ImageView stateView = (ImageView) view.findViewById(R.id.play_top);
        MusicDownloadView downloadView = (MusicDownloadView) view.findViewById(R.id.download);
        ImageView qualityView = (ImageView) view.findViewById(R.id.quality);
        ImageView moreView = (ImageView) view.findViewById(R.id.source_image);

        return new PlayStateHolder(fragmentController, view, artView, stateView, titleView,
                artistView, addView, downloadView, moreView, qualityView);
    }

    /**
     * Best-match items are IndexedValue pairs: indexes 0 to 3 hold the cloud beans (song, album,
     * artist, collection) and 4 to 6 the entities (track, album, artist). For example, index 5
     * sends the value to bindAlbumEntity as an Album; any other index binds nothing.
     */
    public final void bindTypedItem(int childPosition, PlayStateHolder viewHolder, ArrayList<?> items) {
        IndexedValue item = (IndexedValue) items.get(childPosition);
        switch (item.getIndex()) {
            case 0:
                bindSongItem(viewHolder, (SongInfo) item.getValue());
                break;
            case 1:
                bindAlbumItem(viewHolder, (AlbumInfo) item.getValue());
                break;
            case 2:
                bindArtistItem(viewHolder, (Artist2) item.getValue());
                break;
            case 3:
                bindCollectionItem(viewHolder, (MusicCollection) item.getValue());
                break;
            case 4:
                bindTrackItem(viewHolder, (Track) item.getValue());
                break;
            case 5:
                bindAlbumEntity(viewHolder, (Album) item.getValue());
                break;
            case 6:
                bindArtistEntity(viewHolder, (Artist) item.getValue());
                break;
            default:
                break;
        }
    }

    /**
     * Collection rows show the collection name and, below it, the user name, both highlighted,
     * with the collection logo URL loaded unchanged into albumCover.
     */
    public final void bindCollectionItem(PlayStateHolder viewHolder, MusicCollection item) {
        viewHolder.qualityBadge.setVisibility(View.GONE);
        viewHolder.playingIndicator.setVisibility(View.GONE);
        viewHolder.artView.setVisibility(View.GONE);
        viewHolder.playView.setVisibility(View.GONE);
        viewHolder.titleView.setShowingPlayImage(false);
        viewHolder.titleView.setText(highlightKeyword(item.getCollectionName()));

        viewHolder.artistView.setText(highlightKeyword(item.getUserName()));
        viewHolder.artistView.setVisibility(View.VISIBLE);

        viewHolder.moreView.setVisibility(View.VISIBLE);

        imageLoader.displayImage(item.getCollectionLogo(),
                new ImageViewAware(viewHolder.albumCover, true),
                displayOptions);
    }

    /**
     * Artist rows have no subtitle and no more button; the logo is loaded through its 220
     * thumbnail URL from MusicUtils.
     */
    public final void bindArtistItem(PlayStateHolder viewHolder, Artist2 item) {
        viewHolder.qualityBadge.setVisibility(View.GONE);
        viewHolder.playingIndicator.setVisibility(View.GONE);
        viewHolder.artView.setVisibility(View.GONE);
        viewHolder.playView.setVisibility(View.GONE);
        viewHolder.titleView.setShowingPlayImage(false);
        viewHolder.titleView.setText(highlightKeyword(MusicUtils2.getDisplayArtist(item.getArtistName())));

        viewHolder.artistView.setVisibility(View.GONE);

        viewHolder.moreView.setVisibility(View.GONE);

        String thumbUrl = MusicUtils.getThumbUrl220(item.getArtistLogo());
        imageLoader.displayImage(thumbUrl,
                new ImageViewAware(viewHolder.albumCover, true),
                displayOptions);
    }

    /**
     * Same layout as a collection row, but with album name over artist name and the album logo URL
     * loaded unchanged.
     */
    public final void bindAlbumItem(PlayStateHolder viewHolder, AlbumInfo item) {

        viewHolder.qualityBadge.setVisibility(View.GONE);
        viewHolder.playingIndicator.setVisibility(View.GONE);
        viewHolder.artView.setVisibility(View.GONE);
        viewHolder.playView.setVisibility(View.GONE);
        viewHolder.titleView.setShowingPlayImage(false);
        viewHolder.titleView.setText(highlightKeyword(item.getAlbumName()));

        viewHolder.artistView.setText(highlightKeyword(item.getArtistName()));
        viewHolder.artistView.setVisibility(View.VISIBLE);

        viewHolder.moreView.setVisibility(View.VISIBLE);

        imageLoader.displayImage(item.getAlbumLogo(),
                new ImageViewAware(viewHolder.albumCover, true),
                displayOptions);
    }

    /**
     * Empty or null text becomes an empty string, so highlightText always gets a string; the
     * keyword is the one from the latest setGroups call.
     */
    public SpannableStringBuilder highlightKeyword(String text) {
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        return MusicUtils2.highlightText(keyword, text, highlightColor);
    }

    /**
     * Registering the holder lets releaseHolders unbind this song when the results change; the
     * play view is shown and the art view hidden.
     */
    public final void bindSongItem(PlayStateHolder viewHolder, SongInfo item) {
        songHolders.add(viewHolder);
        viewHolder.bind(item);

        viewHolder.artView.setVisibility(View.GONE);
        viewHolder.playView.setVisibility(View.VISIBLE);

        viewHolder.titleView.setText(highlightKeyword(item.getSongName()));
        String artistName = MusicUtils2.getDisplayArtist(item.getSingers());
        viewHolder.artistView.setText(highlightKeyword(artistName));
        viewHolder.artistView.setVisibility(View.VISIBLE);

        viewHolder.moreView.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike the AlbumInfo row, this one shows the art view, and the image is loaded from the key
     * ImageGetter.getAlbumKey builds for the album.
     */
    public final void bindAlbumEntity(PlayStateHolder viewHolder, Album item) {
        viewHolder.qualityBadge.setVisibility(View.GONE);
        viewHolder.playingIndicator.setVisibility(View.GONE);
        viewHolder.playView.setVisibility(View.GONE);
        viewHolder.artView.setVisibility(View.VISIBLE);
        viewHolder.titleView.setShowingPlayImage(false);
        viewHolder.titleView.setText(highlightKeyword(item.getAlbumName()));

        viewHolder.artistView.setText(highlightKeyword(item.getArtistName()));
        viewHolder.artistView.setVisibility(View.VISIBLE);

        viewHolder.moreView.setVisibility(View.VISIBLE);

        // bind album art
        String albumKey = ImageGetter.getAlbumKey(item);
        imageLoader.displayImage(albumKey,
                new ImageViewAware(viewHolder.albumCover, true),
                displayOptions);
    }

    /**
     * Local artists get a fixed drawable for their cover; no image is loaded.
     */
    public final void bindArtistEntity(PlayStateHolder viewHolder, Artist item) {
        viewHolder.qualityBadge.setVisibility(View.GONE);
        viewHolder.playingIndicator.setVisibility(View.GONE);
        viewHolder.playView.setVisibility(View.GONE);
        viewHolder.artView.setVisibility(View.VISIBLE);
        viewHolder.titleView.setShowingPlayImage(false);
        viewHolder.titleView.setText(highlightKeyword(getArtistDisplayName(item)));

        viewHolder.artistView.setVisibility(View.GONE);

        viewHolder.moreView.setVisibility(View.GONE);

        viewHolder.albumCover.setImageResource(R.drawable.default_artist_info_band);
    }

    /**
     * Falls back to the album artist when the artist name is empty, equals one of the two
     * placeholder values checked below, or does not contain the keyword. The contains check is
     * case-sensitive: with keyword "ade", the name "Adele" does not contain it, so the album
     * artist is shown instead.
     */
    public final String getArtistDisplayName(Artist item) {
        String name = item.getArtistName();
        boolean isUnknownArtist = TextUtils.isEmpty(name)
                || TextUtils.equals("binderdie", name)
                || "<unknown>".equalsIgnoreCase(name);
        if (isUnknownArtist || !name.contains(keyword)) {
            name = item.getAlbumArtist();
        }
        return name;
    }

    /**
     * Track rows always show the download view as complete, fully swept at 360 with the done icon.
     * The track is attached for clicks and play state only after the visuals are set, and the art
     * comes from ImageGetter.getTrackAlbumKey.
     */
    public final void bindTrackItem(PlayStateHolder viewHolder, Track item) {
        trackHolders.add(viewHolder);
        viewHolder.unbind();

        String albumKey = ImageGetter.getTrackAlbumKey(item);

        viewHolder.qualityBadge.setVisibility(View.GONE);
        viewHolder.playingIndicator.setVisibility(View.GONE);
        viewHolder.artView.setVisibility(View.GONE);
        viewHolder.playView.setVisibility(View.VISIBLE);
        viewHolder.downloadView.setVisibility(View.VISIBLE);
        viewHolder.downloadView.setSweepAngleNow(360);
        viewHolder.downloadView.setImageResource(R.drawable.ic_list_download_done);
        viewHolder.titleView.setText(highlightKeyword(item.getTrackName()));

        viewHolder.artistView.setText(highlightKeyword(item.getArtistName()));
        viewHolder.artistView.setVisibility(View.VISIBLE);

        viewHolder.moreView.setVisibility(View.VISIBLE);

        viewHolder.bindTrackClick(item);
        viewHolder.bindPlayState(item);
        imageLoader.displayImage(albumKey,
                new ImageViewAware(viewHolder.albumCover, true),
                displayOptions);
    }

    public final Filter noopFilter = new Filter() {
        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // no operation
        }

        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            return null;
        }
    };

    /**
     * The keyword is stored before notifyDataSetChanged so that rebound rows are highlighted with
     * the new keyword, and the old holders are released before the rows bind again.
     */
    public void setGroups(List<SearchResult2.Section> sections, String keyword) {
        this.keyword = keyword;
        groups.clear();
        groups.addAll(sections);
        releaseHolders();

        notifyDataSetChanged();
    }

    /**
     * Both sets are emptied after unbinding; holders join them again only when a song or track is
     * next bound into them.
     */
    public void releaseHolders() {
        if (songHolders != null && songHolders.size() > 0) {
            for (PlayStateHolder holder : songHolders) {
                holder.unbind();
            }
            songHolders.clear();
        }
        if (trackHolders != null && trackHolders.size() > 0) {
            for (PlayStateHolder holder : trackHolders) {
                holder.unbind();
            }
            trackHolders.clear();
        }
    }

    /**
     * Read by getChildView on every bind, so rows bound before this call receive a null fragment.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * An unknown type sets the title to null, so a recycled header does not keep the previous
     * section's title.
     */
    public final void setSectionTitle(int sectionType, TextView titleView) {
        switch (sectionType) {
            case 0:
                titleView.setText(bestMatchTitle);
                break;
            case 1:
                titleView.setText(songsTitle);
                break;
            case 2:
                titleView.setText(albumsTitle);
                break;
            case 3:
                titleView.setText(artistsTitle);
                break;
            case 4:
                titleView.setText(collectionsTitle);
                break;
            default:
                titleView.setText(null);
                break;
        }
    }
}
