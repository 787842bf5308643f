/*
 * Local-library version of the search "more results" page. It plays a chosen track on its own and
 * opens album or artist detail pages by pushing new fragments onto the parent FragmentController's
 * stack. Most SearchMoreFragment hooks are left empty here.
 */
package com.mitara.music.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.data2.ValueHolder;
import app.music.util.MusicUtils2;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.entity.Album;
import com.mitara.music.entity.Artist;
import com.mitara.music.entity.Track;

import java.util.ArrayList;
import java.util.List;

public class LocalSearchMoreFragment extends SearchMoreFragment {
    public ListView listView;

    @Override
    public void playSong(ValueHolder track) {
        // The holder's value must be a Track. The queue is a one-element list started at index 0,
        // so only this song is played.
        Track song = (Track) track.getValue();
        ArrayList<Track> tracks = new ArrayList<>();
        tracks.add(song);
        MusicUtils2.playTracksFrom(SmartisanApplication.getApplication(), tracks, 0);
    }

    @Override
    public void onContentTypeChanged(int position) {
    };

    @Override
    public void onSourceTypeChanged(int sourceType) {
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        // With attachToRoot true, inflate returns the container itself, and the list is looked up
        // inside it.
        View view = inflater.inflate(R.layout.local_search_more_layout, container, true);
        listView = (ListView) view.findViewById(R.id.list);
        return view;
    }

    @Override
    public void displaySearchHistory(List<String> result) {
    }

    @Override
    public ListView createListView() {
        // Returns the list found in createContentView, so it is null until that method has run.
        return listView;
    }

    @Override
    public void setPullLoadEnable(boolean enable) {
    }

    @Override
    public void backToDefaultPage() {

    }

    @Override
    public void enterAlbumDetail(ValueHolder data) {
        Album entity = (Album) data.getValue();
        Bundle args = new Bundle();
        args.putString("leftKey", getString(R.string.tab_albums));
        // Type 0 marks an album opened from album results; openAlbumTracks uses 1 and also passes
        // the artist id and album artist.
        args.putInt("album_track_type", 0);
        args.putParcelable("album_entity", entity);
        // The parent fragment must be a FragmentController; the cast throws otherwise.
        FragmentController parentController = (FragmentController) getParentFragment();
        Fragment fragment = new AlbumTrackFragment();
        fragment.setArguments(args);
        parentController.addFragmentToStack(fragment);
    }

    @Override
    public void enterArtistDetail(ValueHolder data) {
        Artist entity = (Artist) data.getValue();
        // An artist with several albums gets the album list; otherwise the artist's only album is
        // opened directly.
        if (entity.isHasMoreAlbum()) {
            openArtistAlbums(entity);
        } else {
            openAlbumTracks(entity);
        }
    }

    public final void openAlbumTracks(Artist entity) {
        // Relies on getOnlyAlbum for an artist with a single album, the case that
        // enterArtistDetail routes here.
        Album album = entity.getOnlyAlbum();
        Bundle args = new Bundle();
        args.putString("leftKey", getString(R.string.tab_artists));
        args.putInt("album_track_type", 1);
        args.putParcelable("album_entity", album);
        args.putLong("artist_id", entity.getArtistId());
        args.putString("album_artist", entity.getAlbumArtist());
        FragmentController parentController = (FragmentController) getParentFragment();
        Fragment fragment = new AlbumTrackFragment();
        fragment.setArguments(args);
        parentController.addFragmentToStack(fragment);
    }

    public final void openArtistAlbums(Artist entity) {
        Bundle args = new Bundle();
        // The artist name travels both as a plain string and inside the parcelable entity.
        args.putString("artist", entity.getArtistName());
        args.putParcelable("artist_entity", entity);
        FragmentController parentController = (FragmentController) getParentFragment();
        Fragment fragment = new ArtistAlbumsFragment();
        fragment.setArguments(args);
        parentController.addFragmentToStack(fragment);
    }
}
