/*
 * Reads local albums from the media store and emits, once per subscription, only those whose album
 * art is missing. loadAlbums runs an AudioQuery keyed by album_id and sorted by album key,
 * readAlbums turns each cursor row into an Album by column position, and filterMissingArtwork
 * looks up each album's art entry and keeps the albums with no usable file. The query runs on
 * whichever thread subscribes, since Observable.create does no scheduling of its own.
 */
package app.data2;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

import com.mitara.music.SmartisanApplication;
import com.mitara.music.entity.Album;

import app.database.audio.AudioQuery;
import app.music.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * 获取本地专辑
 */
public class AlbumRepository2 {

  public static AlbumRepository2 instance;

  /**
   * Base content URI for album art; filterMissingArtwork appends an album id, so album 12 becomes
   * .../albumart/12.
   */
  public static final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");

  public static synchronized AlbumRepository2 getInstance(){
    if(instance == null){
      instance = new AlbumRepository2();
    }
    return instance;
  }
  public Observable<List<Album>> loadAlbums(){
    return Observable.create(new Observable.OnSubscribe<List<Album>>() {
      @Override
      public void call(Subscriber<? super List<Album>> subscriber) {
        AudioQuery query = new AudioQuery();
        query.setKeyParam("album_id");
        query.sortByAlbumKey();
        Cursor audioCursor = null;
        try {
          // The order of this projection fixes the column indexes readAlbums reads, so adding or
          // reordering entries here must be matched there.
          audioCursor = query.query(SmartisanApplication.getApplication(), new String[]{
                  "_id",
                  "artist",
                  "album_id",
                  "album",
                  "COUNT(DISTINCT artist_id) AS number_of_album_artist",
                  "album_artist",
                  "column_3 AS compilation",
                  " COUNT(*) AS numsongs",
          });

          // readAlbums leaves the cursor open; it is closed here once every row has been copied
          // into Album objects.
          List<Album> albums = readAlbums(audioCursor);
          if (audioCursor != null) {
            audioCursor.close();
          }
          subscriber.onNext(filterMissingArtwork(albums));
        }catch(Throwable e){
          e.printStackTrace();
          subscriber.onError(e);
        }finally {
          subscriber.onCompleted();
        }
      }
    });
  }
  /**
   * Returns an empty list for a null or empty cursor. Index 0 (_id) is never read; indexes 1 to 7
   * hold artist, album_id, album, the artist count, album_artist, compilation and the song count.
   */
  public final List<Album> readAlbums(Cursor aAudioCursor) {
    List<Album> albumCache = new ArrayList<>();
    if(aAudioCursor!=null && aAudioCursor.moveToFirst()){
      do{
        Album aAlbum = new Album();
        aAlbum.setAlbumName(aAudioCursor.getString(3));
        aAlbum.setAlbumId(aAudioCursor.getLong(2));
        aAlbum.setArtistName(aAudioCursor.getString(1));
        int artistCount = aAudioCursor.getInt(4);
        String albumArtist = aAudioCursor.getString(5);
        int compilation = aAudioCursor.getInt(6);
        aAlbum.setArtistCount(artistCount);
        aAlbum.setAlbumArtist(albumArtist);
        aAlbum.setCompilation(compilation);
        int songCount=aAudioCursor.getInt(7);
        aAlbum.setSongCountForAlbum(songCount);
        albumCache.add(aAlbum);
      }while(aAudioCursor.moveToNext());
    }

    return albumCache;
  }

  /**
   * Returns the albums whose art lookup gives no row, a null path, or a path for which
   * FileUtils.isExistingFile is false. An album whose lookup throws is left out of the result, and
   * an empty input gives an empty list.
   */
  public final List<Album> filterMissingArtwork(List<Album> albums){
    List<Album> missingArtworks = new ArrayList<Album>();
    for(Album album:albums){
      long albumId = album.getAlbumId();
      Uri albumUri = ContentUris.withAppendedId(albumArtUri, albumId);
      Cursor cursor = null;
      try{
        cursor = SmartisanApplication.getApplication().getContentResolver().query(albumUri,
                new String[]{
                        "_data"
                },null,null,null
        );
        if(cursor!=null && cursor.moveToFirst()){
          String data = cursor.getString(0);
          if(data == null || !FileUtils.isExistingFile(data)){
            missingArtworks.add(album);
          }
        }else{
          missingArtworks.add(album);
        }
      }catch(Throwable e){
        e.printStackTrace();
      }finally{
        if(cursor!=null){
          cursor.close();
        }
      }
    }
    return missingArtworks;

  }

}
