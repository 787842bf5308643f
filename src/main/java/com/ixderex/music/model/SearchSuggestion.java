/*
 * Turns a faceted autocomplete response into three string lists: item names, artist names and
 * album names. parse walks facet_counts.facet_fields and copies the keys of each facet object into
 * its list, ignoring the values stored under them. A list stays null when its facet is absent, so
 * callers and addItem must allow for null. calculateMemSize sums only the character counts of the
 * stored strings.
 */
package com.ixderex.music.model;

import com.ixderex.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchSuggestion extends BaseObject{
    /**
     * Null until parse finds an item_name_auto facet; addItem needs it to be non-null.
     */
    public List<String>  mItems;

    public List<String>  mArtists;

    public List<String>  mAlbums;

    public SearchSuggestion(){
    }

    public long calculateMemSize(){
        // Only string lengths count here, with no fixed overhead. For example, items ["ab", "c"],
        // no artists and albums ["xyz"] give 2 + 1 + 3 = 6.
        long count = 0;
        if (!CollectionUtil.isEmpty(mItems)) {
            for (String item : mItems) {
                if (item != null) {
                    count += item.length();
                }
            }
        }
        if (!CollectionUtil.isEmpty(mArtists)) {
            for (String artist : mArtists) {
                if (artist != null) {
                    count += artist.length();
                }
            }
        }
        if (!CollectionUtil.isEmpty(mAlbums)) {
            for (String album : mAlbums) {
                if (album != null) {
                    count += album.length();
                }
            }
        }
        return count;
    }

    /**
     * Appends to mItems, so it is only usable after parse has created that list.
     */
    public void addItem(String item){
        mItems.add( item );
    }

    public List<String> getAlbums(){
        return mAlbums;
    }

    public List<String> getArtists(){
        return mArtists;
    }

    public List<String> getItems(){
        return mItems;
    }

    @Override
    public void parse ( JSONObject obj ) {
        // A true result from the inherited header check ends parsing with all lists untouched.
        if ( parserResponseHeader( obj )) {
            return;
        }
        try {
            // getJSONObject throws JSONException when facet_counts is missing, and the catch below
            // prints it. A missing facet_fields instead just returns with the lists unchanged.
            obj = obj.getJSONObject( "facet_counts" );
            obj = obj.optJSONObject( "facet_fields" );

            if ( obj == null ) {
                return;
            }

            JSONObject itemObj = obj.optJSONObject( "item_name_auto" );
            if ( itemObj != null ) {
                mItems = new ArrayList<String>();
                // Only the facet keys become suggestions; the value under each key is never read.
                Iterator< ? > keys = itemObj.keys();
                while ( keys.hasNext() ) {
                    mItems.add( (String) keys.next() );
                }
            }

            JSONObject artistObj = obj.optJSONObject( "artist_name_auto" );
            if ( artistObj != null ) {
                mArtists = new ArrayList<String>();
                Iterator< ? > keys = artistObj.keys();
                while ( keys.hasNext() ) {
                    mArtists.add( (String) keys.next() );
                }
            }

            JSONObject albumObj = obj.optJSONObject( "album_name_auto" );
            if ( albumObj != null ) {
                mAlbums = new ArrayList<String>();
                Iterator< ? > keys = albumObj.keys();
                while ( keys.hasNext() ) {
                    mAlbums.add( (String) keys.next() );
                }
            }

        }
        catch ( JSONException e ) {
            // The error is printed and not rethrown, so the caller gets no signal beyond lists
            // that stay null or unchanged.
            e.printStackTrace();

        }

    }

    @Override
    public String toString(){
        return "SearchSuggestionEx{" +
                "mItems=" + mItems +
                ", mArtists=" + mArtists +
                ", mAlbums=" + mAlbums +
                '}';
    }
}
