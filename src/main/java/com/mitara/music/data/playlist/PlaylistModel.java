/*
 * Declares the getters, beyond BaseModel, that a playlist row object exposes: file data, size,
 * MIME type, title, artist, album, genre, ordering, score, logos, bucket, generic columns and
 * flags, mostly as boxed Long or String values.
 */
package com.mitara.music.data.playlist;

import com.mitara.music.data.base.BaseModel;

public interface PlaylistModel extends BaseModel {
    String getData();
    Long getSize();
    String getMimeType();
    Long getDateAdded();
    String getTitle();
    Long getDuration();
    Long getArtistId();
    String getArtist();
    String getComposer();
    Long getAlbumId();
    String getAlbum();
    Long getGenreId();
    String getGenreName();
    Long getTrack();
    Long getYear();
    String getAlbumArtist();
    Long getScore();
    Long getPlayCount();
    Long getOrder();
    Long getFavorites();
    String getAlbumLogo();
    String getArtistLogo();
    Long getBucketId();
    String getBucketDisplayName();
    Long getColumn2();
    String getColumn3();
    String getColumn1();
    String getSinger();
    String getQuality();
    /**
     * These three return primitive boolean, so unlike the boxed getters above they can never
     * report null.
     */
    boolean isAvailable();
    boolean isInitial();
    boolean isInAddedPlaylist();

}
