/*
 * Holds one search response split into three result kinds (tracks, artists and albums), each with
 * a total reported by the server. parse reads everything from response.docs after the inherited
 * header check. It filters tracks by isValid but keeps the artist and album lists as JSONHelper
 * returns them. calculateMemSize gives a rough size by adding string lengths, a flat 4 per count
 * field and the nested objects' own estimates.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultEx extends BaseObject {

    public String             mQuery;

    public String             mRsWords;

    /**
     * Taken from itemNumFound, so it need not equal mMusics.size(): invalid tracks are dropped
     * from the list but not from this number.
     */
    public int                mMusicCount;

    public int                mArtistCount;

    public int                mAlbumCount;

    public List<Music>        mMusics;

    public List<Artist>       mArtists;

    public List<Album>        mAlbums;

    /**
     * The query is only stored here; parse never reads or changes it.
     */
    public SearchResultEx ( String query ) {
        mQuery = query;
    }

    public long calculateMemSize(){
        // Each character counts as one unit, and each of the three int count fields adds a flat 4.
        // For example, query "abc" with mRsWords null and all lists empty gives 3 + 4 + 4 + 4 =
        // 15.
        long count = 0;
        count += (mQuery == null ? 0  : mQuery.length() );
        count += (mRsWords == null ? 0: mRsWords.length());
        count += 4;
        if (!CollectionUtil.isEmpty(mMusics)) {
            for (Music music : mMusics) {
                if (music != null) {
                    count += music.calculateMemSize();
                }
            }
        }
        count += 4;

        if (!CollectionUtil.isEmpty(mArtists)) {
            for (Artist artist : mArtists) {
                if (artist != null) {
                    count += artist.calculateMemSize();
                }
            }
        }
        count += 4;
        if (!CollectionUtil.isEmpty(mAlbums)) {
            for (Album album : mAlbums) {
                if (album != null) {
                    count += album.calculateMemSize();
                }
            }
        }
        return count;
    }

    @Override
    public void parse ( JSONObject obj ) {
        // When the inherited header check returns true, parsing stops and every result field keeps
        // its previous value.
        if ( parserResponseHeader( obj )) {
            return;
        }

        // Expects the lists to be nested under response.docs; all three arrays and their totals
        // are read from that one docs object.
        JSONObject jsonObject = obj.optJSONObject( "response" );
        jsonObject = jsonObject.optJSONObject( "docs" );

        JSONArray jsonArray = jsonObject.optJSONArray( "Items" );
        mMusicCount = jsonObject.optInt( "itemNumFound" );
        // JSONHelper is given a SearchMusic instance for the Items array. A null result leaves
        // mMusics unchanged; otherwise a fresh list keeps only the entries whose isValid() is
        // true.
        List<Music> musics = new JSONHelper<Music>().parseJSONArray( jsonArray, new SearchMusic() );
        if (musics != null) {
            mMusics = new ArrayList<Music>();
            for (Music music : musics) {
                if (music.isValid()) {
                    mMusics.add(music);
                }
            }
        }


        jsonArray = jsonObject.optJSONArray( "Artists" );
        mArtistCount = jsonObject.optInt( "artistNumFound" );
        // Unlike tracks, artists and albums are stored exactly as returned, with no validity
        // filter.
        mArtists = new JSONHelper<Artist>().parseJSONArray( jsonArray, new SearchArtist() );

        jsonArray = jsonObject.optJSONArray( "Albums" );
        mAlbumCount = jsonObject.optInt( "albumNumFound" );
        mAlbums = new JSONHelper<Album>().parseJSONArray( jsonArray, new SearchAlbum() );

    }

    @Override
    public String toString(){
        return "SearchResultEx [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription +  ", mQuery=" + mQuery + ", mRsWords=" + mRsWords + ", mMusicCount=" + mMusicCount + ", mArtistCount=" + mArtistCount
                + ", mAlbumCount=" + mAlbumCount + ", \r\nmMusics=" +  mMusics + ", \r\nmArtists=" +  mArtists +  ", \r\nmAlbums="  +  mAlbums + "]\r\n";
    }

}
