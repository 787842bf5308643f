/*
 * Extends SearchBaseView with separate local and online paths. Local results use entity Track,
 * Album and Artist types, and online ones use cloud SongInfo, AlbumInfo and Artist2 beans. Results
 * arrive as a list of sections, and each side has its own search-more entry taking a type, header
 * and query.
 */
package com.mitara.music.mvp.views;

import app.cloud.bean.AlbumInfo;
import app.cloud.bean.Artist2;
import app.cloud.bean.SongInfo;
import app.data2.SearchResult2;

import com.mitara.music.entity.Album;
import com.mitara.music.entity.Artist;
import com.mitara.music.entity.Track;

import java.util.List;

public interface SearchView extends SearchBaseView {

    void playLocalSong(Track model);

    void playOnlineSong(SongInfo info);

    void enterOnlineAlbumDetail(AlbumInfo album);

    void enterOnlineArtistDetail(Artist2 artist);

    void enterLocalAlbumDetail(Album model);

    void enterLocalArtistDetail(Artist model);

    void enterLocalSearchMore(int mediaType, String header, String query);

    void enterNetSearchMore(int searchType, String header, String query);

    void showSearchResult(List<SearchResult2.Section> sections);

    void backToSearchPage();

    void displaySearchHistory(List<String> history);

    void setPadding(boolean isSearchOn);
}
