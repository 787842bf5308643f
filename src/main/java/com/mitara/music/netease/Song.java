/*
 * Models one online song, with its album, artists, lyric and four stream URLs, and moves it
 * between three forms: JSON from the remote API, rows of the net playlist content provider, and a
 * Gson string of the object itself. The static getSongInfo methods post a request through a
 * synchronous helper, and parseToBean keeps only the data of a response whose code is 200.
 * savePlayList replaces every provider row with one row per song, and getSongById or
 * getSongBySongId rebuild a Song from such a row. Equality and hashing rest on the id alone.
 */
package com.mitara.music.netease;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixderex.music.model.Lyric;
import com.mitara.music.provider.NetPlayListContent;
import app.music.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网易云歌曲
 *
 */
public class Song {

    /**
     * Boxed so it can be null; equals treats two null ids as equal and hashCode gives them 31.
     */
    private Long id;        //歌曲ID
    private String name;    //歌曲名
    private Album album;    //歌曲所属专辑
    private Lyric lyric;    //歌词
    /**
     * hUrl, nUrl, lUrl and bUrl are alternative stream URLs. When a song is saved, getUrl stores
     * the first non-empty one in that order, and a Song rebuilt from a provider row carries that
     * URL in hUrl only.
     */
    private String hUrl;
    private String nUrl;
    private String lUrl;
    private String bUrl;
	private List<Artist> artists;
    private long mvId;
    /**
     * Saved to and read back from the provider's BOOKMARK column.
     */
    private long duration;


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * A null or empty name is replaced by "<unkown>" and written back to the field, so later
     * toString or toJson calls carry the placeholder.
     */
    public String getName() {
        if (TextUtils.isEmpty(name)) {
            name = "<unkown>";
        }
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }

    public Album getAlbum() {
        return album;
    }

    public void setAlbum(Album album) {
        this.album = album;
    }

    public List<Artist> getArtists() {
		return artists;
	}

	public void setArtists(List<Artist> artists) {
		this.artists = artists;
	}

	public String getHurl() {
		return hUrl;
	}

	public void setHurl(String url) {
		this.hUrl = url;
	}

    public String getNurl() {
        return nUrl;
    }

    public void setNurl(String url) {
        this.nUrl = url;
    }

    public String getLurl() {
        return lUrl;
    }

    public void setLurl(String url) {
        this.lUrl = url;
    }

    public String getBurl() {
        return bUrl;
    }

    public void setBurl(String url) {
        this.bUrl = url;
    }

    public long getMvId() {
        return mvId;
    }

    public void setMvId(long mvId) {
        this.mvId = mvId;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public Lyric getLyric() {
        return lyric;
    }

    public void setLyric(Lyric lyric) {
        this.lyric = lyric;
    }

    /**
     * Unlike getName, the placeholder is only returned, not stored. It is used when album is null
     * or its name is empty.
     */
    public String getAlbumName(){
        String albumName = "<unkown>";
        if (null != album) {
            albumName = album.getName();
            if(TextUtils.isEmpty(albumName)){
                albumName = "<unkown>";
            }
        }
        return albumName;
    }

    /**
     * Searches by song and album name, asking for lyrics and at most 2 hits. Returns the first hit
     * whose raw name field equals songName exactly, case included. A null songName, a failed parse
     * or no exact match gives null.
     */
    public static Song getSongInfo(String songName,String albumName){
        Map<String,String> params = new HashMap<String,String>();
		params.put("songName", songName);
		params.put("albumName", albumName);
		params.put("lyric", String.valueOf(true));
		params.put("limit", String.valueOf(2));
		String content = NeteaseApiUtils.syncPost("/smartisan/search/song", params);
        Logger.d("songName : " + songName + "| albumName : " + albumName + " content:" + content);
		List<Song> artistResult = parseToBean(content);
		if(artistResult!=null && artistResult.size()>0){
			for(Song song : artistResult){
                if (null != songName && songName.equals(song.name)) {
                    return song;
                }
			}
		}
		return null;
    }

    /**
     * Lists the songs of one album. A null response, a parse failure or a code other than 200
     * gives null, so callers must check for null as well as for an empty list.
     */
    public static List<Song> getSongInfo(long albumId){
        Map<String,String> params = new HashMap<String,String>();
        params.put("albumId", String.valueOf(albumId));
        String content = NeteaseApiUtils.syncPost("/smartisan/album/songs", params);
        List<Song> artistResult = parseToBean(content);
        return artistResult;
    }

    /**
     * Returns the data list only for code 200. Null content, any exception from Gson or any other
     * code gives null, and the exception is printed rather than thrown.
     */
    private static List<Song> parseToBean(String content){
    	Result<Song> artistResult = null;
    	if(content!=null){
    		try {
    			Gson gson = new Gson();
    			// The anonymous TypeToken subclass keeps the generic argument Song at runtime,
    			// which Gson needs to build the elements of data as Song objects.
    			artistResult = gson.fromJson(content, new TypeToken<Result<Song>>(){}.getType());
    			if(artistResult!=null && artistResult.code == 200){
    				return artistResult.data;
    			}
    		} catch (Exception e) {
				e.printStackTrace();
			}
    	}
        return null;
    }

    /**
     * Unlike parseToBean, returns the whole Result, and does so for code 404 as well, after
     * logging it. A caller can thus tell a not-found answer from a failure, which gives null.
     */
    public static Result<Song> parseToBeanList(String content){

        Result<Song> artistResult = null;
        if(content!=null){
            try {
                Gson gson = new Gson();
                artistResult = gson.fromJson(content, new TypeToken<Result<Song>>(){}.getType());
                if(artistResult!=null && (artistResult.code == 200 ) ){
                    return artistResult;

                }else{
                    if(artistResult!=null && artistResult.code == 404){
                        Logger.d("Result<Song> parseToBeanList is artistResult.code == 404 !");
                        return artistResult;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;

    }

    /**
     * Reads the artist of the album, not of the song, so album and its artist must both be set.
     */
    public String getArtist(){
    	return album.getArtist().getName(); 
    }
    
    /**
     * Takes the first entry of artists, so the list must be non-null and non-empty.
     */
    public String getArtistName(){
        return artists.get(0).getName();
    }

    /**
     * Joins every artist name with '&'. For names A and B the loop builds "&A&B" and the leading
     * '&' is cut off to give "A&B"; an empty list gives "". The artists list must not be null.
     */
    public String getAllArtistName(){
    	int size = artists.size();
    	String artistNmae = "";
    	for(int i=0;i<size;i++){
    		artistNmae = artistNmae + "&" + artists.get(i).getName();
    	}
    	if(artistNmae.length()>1){
    		artistNmae = artistNmae.substring(1);
    	}
    	return artistNmae;
    }

    @Override
    public String toString() {
        // Reads the name field directly, so an empty name shows as is, without the getName
        // placeholder.
        return "Song [id=" + id + ", name=" + name + ", album=" + album + "lyric=" +lyric + "]";
    }
    //save the network playlist into the local net playlist provider
    public static void savePlayList(Context context, List<Song> results){
        ContentResolver resolver = context.getContentResolver();
        // All rows are deleted first, so the provider ends up holding exactly this list; a null or
        // empty list leaves it empty.
        resolver.delete(NetPlayListContent.netplaylist.CONTENT_URI, null, null);
        if(results!=null && results.size()>0){
            int localsize = results.size();
            ContentValues[] cvs = new ContentValues[localsize];

            for(int i=0;i<localsize;i++){
                Song song = results.get(i);
                ContentValues cv = new ContentValues();
                cv.put(NetPlayListContent.netplaylist.Columns._ID.getName(), song.id);
                String artist = "";
                long artistId = 0;
                // Only the first artist is kept. A song with no artists is stored with an empty
                // artist name and artist id 0.
                if(song.artists!=null && song.artists.size()>0){
                    artist = song.artists.get(0).getName();
                    artistId = song.artists.get(0).getId();
                }

                cv.put(NetPlayListContent.netplaylist.Columns.ARTIST.getName(), artist);
                cv.put(NetPlayListContent.netplaylist.Columns.ARTIST_ID.getName(), artistId);
                String album = "";
                long albumId = 0;
                String pici = "";// 专辑封面 url
                // Without an album the row gets an empty album name, an empty cover and album id
                // 0.
                if(song.album!=null){
                    album = song.album.getName();
                    albumId = song.album.getId();
                    pici = song.album.getCover();
                }
                cv.put(NetPlayListContent.netplaylist.Columns.COVER.getName(),pici);
                cv.put(NetPlayListContent.netplaylist.Columns.ALBUM_ID.getName(), albumId);
                cv.put(NetPlayListContent.netplaylist.Columns.ALBUM.getName(), album);
                // The path column holds the URL that getUrl picks, which is null when all four
                // URLs are empty.
                cv.put(NetPlayListContent.netplaylist.Columns._DATA.getName(), getUrl(song));
                cv.put(NetPlayListContent.netplaylist.Columns.IS_PODCAST.getName(), 0);
                cv.put(NetPlayListContent.netplaylist.Columns.TITLE.getName(), song.name);
                cv.put(NetPlayListContent.netplaylist.Columns.MIME_TYPE.getName(), 1);
                cv.put(NetPlayListContent.netplaylist.Columns.BOOKMARK.getName(), song.duration);
                cvs[i]= cv;

            }
            // The whole array goes in with one bulkInsert rather than one insert per song.
            resolver.bulkInsert(NetPlayListContent.netplaylist.CONTENT_URI, cvs);
        }
    }

    public String toJson(){
        // Gson writes every field, including the nested album, lyric and artists, so toBean can
        // rebuild the object.
        String jsonSong = new Gson().toJson(this);
        return jsonSong;
    }

    /**
     * Reverse of toJson; malformed JSON is printed and gives null.
     */
    public static Song toBean(String songJson){
        Song song = null;
        try {
            Gson gson = new Gson();
            song = gson.fromJson(songJson, new TypeToken<Song>(){}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return song;
    }
    

    /**
     * Fetches the row by appending _id to the content URI path, then copies title, path, album,
     * first artist and BOOKMARK duration into a new Song. The cover column is not read here, so
     * album cover stays unset. local is assigned before the column lookups, so an exception there
     * returns a Song with unset fields rather than null.
     */
    public static Song getSongById(Context context, long _id) {
        Cursor query = null;
        Song local = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = ContentUris.appendId(NetPlayListContent.netplaylist.CONTENT_URI.buildUpon(), _id).build();
            query = resolver.query(uri, null, null, null, null);

            // An empty cursor makes moveToFirst false, and the method then logs and returns null.
            if (query != null && query.moveToFirst()) {
                local = new Song();
                int colidx = query.getColumnIndexOrThrow(NetPlayListContent.netplaylist.Columns.BOOKMARK.getName());
                int titleIdx = query.getColumnIndexOrThrow(NetPlayListContent.netplaylist.Columns.TITLE.getName());
                int pathIdx = query.getColumnIndexOrThrow(NetPlayListContent.netplaylist.Columns._DATA.getName());
                int albumIdx = query.getColumnIndexOrThrow(NetPlayListContent.netplaylist.Columns.ALBUM.getName());
                int albumIdIdx = query.getColumnIndexOrThrow(NetPlayListContent.netplaylist.Columns.ALBUM_ID.getName());
                int artistIdIdx = query.getColumnIndexOrThrow(NetPlayListContent.netplaylist.Columns.ARTIST_ID.getName());
                int artistIdx = query.getColumnIndexOrThrow(NetPlayListContent.netplaylist.Columns.ARTIST.getName());
                int idIdx = query.getColumnIndexOrThrow(NetPlayListContent.netplaylist.Columns._ID.getName());

                Album album = new Album();
                album.setName(query.getString(albumIdx));
                album.setId(query.getLong(albumIdIdx));
                local.album = album;

                Artist artist = new Artist();
                artist.setName(query.getString(artistIdx));
                artist.setId(query.getLong(artistIdIdx));
                ArrayList<Artist> artists = new ArrayList<Artist>(1);
                artists.add(artist);

                local.artists = artists;
                local.id = query.getLong(idIdx);
                local.name = query.getString(titleIdx);
                // Whichever stream URL was saved comes back as hUrl, so getUrl picks it first if
                // this Song is saved again.
                local.hUrl = query.getString(pathIdx);
                local.duration = query.getLong(colidx);
            } else {
                Logger.e(query == null ? "query==null" : ("query : " + query));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (query != null && !query.isClosed()) {
                query.close();
            }
        }

        return local;
    }

    /**
     * Builds the Song the same way as getSongById, but selects the row with a where clause on the
     * id column against the base URI, and it also reads the cover into the album.
     */
    public static Song getSongBySongId(Context context, long _id) {
        Cursor query = null;
        Song local = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            String where = NetPlayListContent.netplaylist.Columns._ID + " = ? ";
            String[] whereArgs = {String.valueOf(_id)};

            query = resolver.query(NetPlayListContent.netplaylist.CONTENT_URI, null, where, whereArgs, null);

            if (query != null && query.moveToFirst()) {
                local = new Song();
                int colidx = query.getColumnIndexOrThrow(NetPlayListContent.netplaylist.Columns.BOOKMARK.getName());
                int titleIdx = query.getColumnIndexOrThrow(NetPlayListContent.netplaylist.Columns.TITLE.getName());
                int pathIdx = query.getColumnIndexOrThrow(NetPlayListContent.netplaylist.Columns._DATA.getName());
                int albumIdx = query.getColumnIndexOrThrow(NetPlayListContent.netplaylist.Columns.ALBUM.getName());
                int albumIdIdx = query.getColumnIndexOrThrow(NetPlayListContent.netplaylist.Columns.ALBUM_ID.getName());
                int artistIdIdx = query.getColumnIndexOrThrow(NetPlayListContent.netplaylist.Columns.ARTIST_ID.getName());
                int artistIdx = query.getColumnIndexOrThrow(NetPlayListContent.netplaylist.Columns.ARTIST.getName());
                int idIdx = query.getColumnIndexOrThrow(NetPlayListContent.netplaylist.Columns._ID.getName());
                int coverIdx = query.getColumnIndexOrThrow(NetPlayListContent.netplaylist.Columns.COVER.getName());

                Album album = new Album();
                album.setName(query.getString(albumIdx));
                album.setId(query.getLong(albumIdIdx));
                album.setCover(query.getString(coverIdx));
                local.album = album;

                Artist artist = new Artist();
                artist.setName(query.getString(artistIdx));
                artist.setId(query.getLong(artistIdIdx));
                ArrayList<Artist> artists = new ArrayList<Artist>(1);
                artists.add(artist);

                local.artists = artists;
                local.id = query.getLong(idIdx);
                local.name = query.getString(titleIdx);
                local.hUrl = query.getString(pathIdx);
                local.duration = query.getLong(colidx);
            } else {
                Logger.e(query == null ? "query==null" : ("query : " + query));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (query != null && !query.isClosed()) {
                query.close();
            }
        }

        return local;
    }


    /**
     * Returns the first non-empty URL in the order hUrl, nUrl, lUrl, bUrl. With hUrl empty and
     * nUrl set it returns nUrl; if all four are empty it returns null.
     */
    private static String getUrl(Song song){
        String url = null;
        if(!TextUtils.isEmpty(song.hUrl)){
            url = song.hUrl;
        }else if(!TextUtils.isEmpty(song.nUrl)){
            url = song.nUrl;
        }else if(!TextUtils.isEmpty(song.lUrl)){
            url = song.lUrl;
        }else if(!TextUtils.isEmpty(song.bUrl)){
            url = song.bUrl;
        }
        return url;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Song other = (Song) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

    /**
     * Uses getSongBySongId because that lookup reads the cover column. A missing row or album
     * gives null.
     */
    public static String getAlbumCoverById(Context context, long _id) {
        Song local = getSongBySongId(context, _id);
        Album album = local == null ? null : local.getAlbum();
        return album == null ? null : album.getCover();
    }


}
