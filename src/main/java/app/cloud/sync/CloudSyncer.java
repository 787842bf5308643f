/*
 * Synchronizes collected albums, songs, compilation collections, followed artists and unliked
 * songs between the local CollectionBackupManager store and the remote account reached through
 * UserSession. sync first pushes local additions and removals, then clears the local store, pages
 * each collection back down from the server and saves it, pushes unliked songs, and finally calls
 * completeSync. Push pipelines are chained from the Func fields: a to...Items function flattens
 * and filters a pending list, an extract...Id function maps items to ids, buffer(20) batches them,
 * and a sync function calls the server and zips its reply with a mark function that touches local
 * records only on success. The whole flow is skipped when the account is not bound or a stored
 * preference flag is set.
 */
package app.cloud.sync;

import android.content.Context;

import app.cloud.bean.AlbumInfo;
import app.cloud.bean.Artist2;
import app.cloud.bean.MusicCollection;
import app.cloud.bean.SongInfo;
import app.data2.CollectionBackupManager;
import app.data2.UserSession;
import app.music.util.Logger;
import app.music.util.PrefUtils;

import com.mitara.music.SmartisanApplication;
import com.mitara.music.cloudservice.response.SavedAlbumsResponse;
import com.mitara.music.cloudservice.response.SavedSongsResponse;
import com.mitara.music.cloudservice.response.SubscriptionCollectionsResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.functions.Func2;

public class CloudSyncer {
    /**
     * Eagerly built when the class loads; getInstance returns this object, although the
     * constructor stays public.
     */
    public static CloudSyncer instance = new CloudSyncer();
    /**
     * Flattens a pending album list into single items, keeping only those whose restoreSuccess
     * equals 1; three albums flagged 1, 0 and 1 emit two items.
     */
    public Func1<List<AlbumInfo>, Observable<AlbumInfo>> toAlbumItems = new Func1<List<AlbumInfo>, Observable<AlbumInfo>>() {
        @Override
        public Observable<AlbumInfo> call(List<AlbumInfo> albumInfos) {
            Logger.info(TAG, "ToAlbumItems : " + Arrays.toString(albumInfos.toArray()));
            List<AlbumInfo> albums = new ArrayList<>();
            for (AlbumInfo album : albumInfos) {
                if (album.getRestoreSuccess() == 1) {
                    albums.add(album);
                }
            }
            Logger.debug("ToAlbumItems size:" + albums.size());
            return Observable.from(albums);
        }
    };
    /**
     * Passes every id of the unliked-song list through, unfiltered.
     */
    public Func1<List<Long>, Observable<Long>> toUnlikeItems = new Func1<List<Long>, Observable<Long>>() {
        @Override
        public Observable<Long> call(List<Long> uid) {
            Logger.info(TAG, "ToUnlikeItem : " + Arrays.toString(uid.toArray()));
            return Observable.from(uid);
        }
    };
    /**
     * Artists are emitted without the restoreSuccess filter that albums and songs get.
     */
    public Func1<List<Artist2>, Observable<Artist2>> toArtistItems = new Func1<List<Artist2>, Observable<Artist2>>() {
        @Override
        public Observable<Artist2> call(List<Artist2> artistInfos) {
            Logger.info(TAG, "ToArtistItems : " + Arrays.toString(artistInfos.toArray()));
            return Observable.from(artistInfos);
        }
    };
    /**
     * Both conditions must hold: a song that is not a net song is dropped even with restoreSuccess
     * 1, so such tracks never reach the server through these pipelines.
     */
    public Func1<List<SongInfo>, Observable<SongInfo>> toSongItems = new Func1<List<SongInfo>, Observable<SongInfo>>() {
        @Override
        public Observable<SongInfo> call(List<SongInfo> songs) {
            Logger.info(TAG, "ToSongItems : " + Arrays.toString(songs.toArray()));
            List<SongInfo> list = new ArrayList<>();
            for (SongInfo song : songs) {
                if (song.isNetSong() && song.getRestoreSuccess() == 1) {
                    list.add(song);
                }
            }
            Logger.debug("ToSongItems size:" + list.size());
            return Observable.from(list);
        }
    };
    /**
     * Emits every collection, unfiltered.
     */
    public Func1<List<MusicCollection>, Observable<MusicCollection>> toCollectionItems = new Func1<List<MusicCollection>, Observable<MusicCollection>>() {
        @Override
        public Observable<MusicCollection> call(List<MusicCollection> collections) {
            Logger.info(TAG, "ToCollectionItems : " + Arrays.toString(collections.toArray()));
            return Observable.from(collections);
        }
    };
    /**
     * This field and the other uninitialized sync functions are assigned in the constructor.
     */
    public Func1<Long, Observable<Boolean>> syncUnlikedSong;
    public Func1<Long, Observable<Boolean>> removeArtistFromXiami;
    public Func1<List<Long>, Observable<Boolean>> syncAddedSongs;
    public Func1<List<Long>, Observable<Boolean>> syncRemovedSongs;
    /**
     * Observable.just emits the batch once, so zipWith pairs it with only the first server result
     * and then completes; markAlbumSynced turns that pair into the Boolean the subscriber sees.
     */
    public Func1<List<Long>, Observable<Boolean>> syncAddedAlbums = new Func1<List<Long>, Observable<Boolean>>() {
        @Override
        public Observable<Boolean> call(List<Long> albumIDs) {
            Logger.info(TAG, "SyncAlbumToXiami : " + Arrays.toString(albumIDs.toArray()));
            Observable<Boolean> observable = UserSession.getInstance().addAlbumToCollection(albumIDs);
            return Observable.just(albumIDs).zipWith(observable, markAlbumSynced);
        }
    };
    /**
     * Same pairing as syncAddedAlbums but with the remove call; both use markAlbumSynced, so local
     * albums are marked the same way whichever direction succeeded.
     */
    public Func1<List<Long>, Observable<Boolean>> syncRemovedAlbums = new Func1<List<Long>, Observable<Boolean>>() {
        @Override
        public Observable<Boolean> call(List<Long> albumIDs) {
            Logger.info(TAG, "SyncAlbumToXiami : " + Arrays.toString(albumIDs.toArray()));
            Observable<Boolean> observable = UserSession.getInstance().removeAlbumFromCollection(albumIDs);
            return Observable.just(albumIDs).zipWith(observable, markAlbumSynced);
        }
    };
    public Func1<List<Long>, Observable<Boolean>> syncAddedCollections;
    public Func1<List<Long>, Observable<Boolean>> syncRemovedCollections;
    // 同步到虾米成功后，标记本地对应的数据已同步
    public static final Func2<Long, Boolean, Boolean> markArtistSynced = new Func2<Long, Boolean, Boolean>() {
        @Override
        public Boolean call(Long uid, Boolean isbind) {
            // When the server reports false, the local record is left as it was and false flows to
            // the subscriber.
            Logger.info(TAG, "MARK_SYNCED_ARTIST : " + isbind);
            if (isbind) {
                return CollectionBackupManager.getInstance().markArtistDirty(uid);
            }
            return false;
        }
    };
    public static final Func2<List<Long>, Boolean, Boolean> markSongSynced = new Func2<List<Long>, Boolean, Boolean>() {
        @Override
        public Boolean call(List<Long> songs, Boolean isbind) {
            Logger.info(TAG, "MARK_SYNCED_SONG : " + isbind);
            if (isbind) {
                return CollectionBackupManager.getInstance().markSongsDirty(songs);
            }
            return false;
        }
    };
    /**
     * Unlike the mark functions, this one deletes the local song record once the server confirms
     * the unlike.
     */
    public static final Func2<Long, Boolean, Boolean> deleteUnlikedSong = new Func2<Long, Boolean, Boolean>() {
        @Override
        public Boolean call(Long uid, Boolean isbind) {
            Logger.info(TAG, "DELETE_SYNCED_UNLIKE_SONG : " + isbind);
            if (isbind) {
                return CollectionBackupManager.getInstance().removeSongRecord(uid);
            }
            return false;
        }
    };
    public static final Func2<List<Long>, Boolean, Boolean> markAlbumSynced = new Func2<List<Long>, Boolean, Boolean>() {
        @Override
        public Boolean call(List<Long> albums, Boolean isbind) {
            Logger.info(TAG, "MARK_SYNCED_ALBUM : " + isbind);
            if (isbind) {
                return CollectionBackupManager.getInstance().markAlbumsDirty(albums);
            }
            return false;
        }
    };
    public static final Func2<List<Long>, Boolean, Boolean> markCollectionSynced = new Func2<List<Long>, Boolean, Boolean>() {
        @Override
        public Boolean call(List<Long> collection, Boolean isbind) {
            Logger.info(TAG, "MARK_SYNCED_COLLECTION : " + isbind);
            if (isbind) {
                return CollectionBackupManager.getInstance().markCollectionsDirty(collection);
            }
            return false;
        }
    };
    public static final Func1<AlbumInfo, Long> extractAlbumId = new Func1<AlbumInfo, Long>() {
        @Override
        public Long call(AlbumInfo albumInfo) {
            return albumInfo.getAlbumId();
        }
    };
    public static final Func1<Artist2, Long> extractArtistId = new Func1<Artist2, Long>() {
        @Override
        public Long call(Artist2 artistInfo) {
            return artistInfo.getArtistId();
        }
    };
    public static final Func1<SongInfo, Long> extractSongId = new Func1<SongInfo, Long>() {
        @Override
        public Long call(SongInfo songInfo) {
            return songInfo.getSongId();
        }
    };
    /**
     * Cast to long so collection ids fit the List<Long> batches taken by the collection sync
     * functions.
     */
    public static final Func1<MusicCollection, Long> extractCollectionId = new Func1<MusicCollection, Long>() {
        @Override
        public Long call(MusicCollection collection) {
            return (long) collection.getCollectionId();
        }
    };
    /**
     * As a compile-time constant, TAG can be used by the anonymous functions declared above it.
     */
    private static final String TAG = "CloudSyncr";

    public CloudSyncer() {
        // 关注歌手的同步函数，创建后未被使用
        new Func1<Long, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(Long uid) {
                Logger.info(TAG, "SyncArtistToXiami  ID : " + uid);
                Observable<Boolean> observable = UserSession.getInstance().followArtist(uid);
                return Observable.just(uid).zipWith(observable, markArtistSynced);
            }
        };
        // Sends one unlike request per song id and, when the reply is true, removes the local
        // record through deleteUnlikedSong.
        syncUnlikedSong = new Func1<Long, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(Long uid) {
                Logger.info(TAG, "SyncArtistToXiami  ID : " + uid);
                Observable<Boolean> observable = UserSession.getInstance().unlikeSong(uid);
                return Observable.just(uid).zipWith(observable, deleteUnlikedSong);
            }
        };
        // Removes artists one id per request, with no batching, and marks each through
        // markArtistSynced.
        removeArtistFromXiami = new Func1<Long, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(Long uid) {
                Logger.info(TAG, "SyncArtistToXiami  ID : " + uid);
                Observable<Boolean> observable = UserSession.getInstance().unfollowArtist(uid);
                return Observable.just(uid).zipWith(observable, markArtistSynced);
            }
        };
        // markSongSynced receives the whole batch list, so all songs of a batch are marked
        // together when the server returns true.
        syncAddedSongs = new Func1<List<Long>, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(List<Long> songIDs) {
                Logger.info(TAG, "SyncSongToXiami : " + Arrays.toString(songIDs.toArray()));
                Observable<Boolean> observable = UserSession.getInstance().addSongToCollection(songIDs);
                return Observable.just(songIDs).zipWith(observable, markSongSynced);
            }
        };
        syncRemovedSongs = new Func1<List<Long>, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(List<Long> songIDs) {
                Logger.info(TAG, "SyncSongToXiami : " + Arrays.toString(songIDs.toArray()));
                Observable<Boolean> observable = UserSession.getInstance().removeSongFromCollection(songIDs);
                return Observable.just(songIDs).zipWith(observable, markSongSynced);
            }
        };
        // Compilation collections go through UserSession's compilation calls and share
        // markCollectionSynced with the remove path.
        syncAddedCollections = new Func1<List<Long>, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(List<Long> collectionIDs) {
                Logger.info(TAG, "SyncCollectionToXiami : " + Arrays.toString(collectionIDs.toArray()));
                Observable<Boolean> observable = UserSession.getInstance().addCompilationToCollection(collectionIDs);
                return Observable.just(collectionIDs).zipWith(observable, markCollectionSynced);
            }
        };
        syncRemovedCollections = new Func1<List<Long>, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(List<Long> collectionIDs) {
                Logger.info(TAG, "SyncCollectionToXiami : " + Arrays.toString(collectionIDs.toArray()));
                Observable<Boolean> observable = UserSession.getInstance().removeCompilationFromCollection(collectionIDs);
                return Observable.just(collectionIDs).zipWith(observable, markCollectionSynced);
            }
        };
    }

    public static CloudSyncer getInstance() {
        return instance;
    }

    /**
     * 将本地收藏数据和虾米音乐保持同步：
     * 先将本地收藏的变化同步到服务端，再清空本地数据，
     * 然后分页从服务端获取所有收藏信息并保存到本地
     */
    public void sync() {
        // A true value stored under is_sync_cloud_data in the private preferences file named after
        // the package makes sync return at once; the flag defaults to false.
        if (PrefUtils.getBoolean(SmartisanApplication.getApplication().getSharedPreferences(SmartisanApplication.getApplication().getPackageName(), Context.MODE_PRIVATE), "is_sync_cloud_data", false)) {
            return;
        }
        // Everything below runs only for a bound account; otherwise only a log line is written.
        if (UserSession.getInstance().isBind()) {
            //将本地变化数据同步到服务器
            syncAddedToXiami();
            // The pushes are started before clearLocalState, because the pending changes they emit
            // come from the same CollectionBackupManager that is cleared next.
            syncRemovedFromXiami();
            // 清空数据
            clearLocalState();
            // 从服务器获取新数据 并保存到本地
            syncLocalData();
            syncUnlikedSongs();
            // finishSync runs as soon as the preceding calls return; none of them waits on its
            // subscribers' results.
            finishSync();
        } else {
            Logger.info(TAG, "Did not bound to xiami account");
        }
    }

    /**
     * Clears albums, artists, songs and collections; syncLocalData later refetches albums, songs
     * and collections but no artists.
     */
    public final void clearLocalState() {
        CollectionBackupManager manager = CollectionBackupManager.getInstance();
        manager.clearAlbums();
        manager.clearArtists();
        manager.clearSongs();
        manager.clearCollections();
    }

    /**
     * Each fetch gets its own SyncSubscriber, so an error in one paging chain ends only that
     * chain.
     */
    public final void syncLocalData() {
        Logger.info(TAG, "Begin Sync local data ");
        UserSession session = UserSession.getInstance();
        fetchCollectedAlbums(new SyncSubscriber("fetch Collected Album"), session);
        fetchCollectedSongs(new SyncSubscriber("fetch Collected Song"), session);
        fetchCollectedCollections(new SyncSubscriber("fetch Collected Collection"), session);
        Logger.info(TAG, "Sync END");
    }

    /**
     * 从服务端获取收藏的专辑信息并保存到本地数据库
     */
    public final void fetchCollectedAlbums(final Subscriber<Boolean> subscriber, final UserSession session) {
        Logger.info(TAG, "begin fetch Collected Album ");
        // range supplies page numbers 1, 2, 3 and so on, each turned into a request for 20 albums.
        Observable.range(1, Integer.MAX_VALUE)
                .flatMap(new Func1<Integer, Observable<SavedAlbumsResponse>>() {
                    @Override
                    public Observable<SavedAlbumsResponse> call(Integer page) {
                        Logger.info(TAG, "Get Collected Album page : " + page);
                        return session.getSavedAlbums(page, 20);
                    }
                })
                .takeUntil(new Func1<SavedAlbumsResponse, Boolean>() {
                    @Override
                    public Boolean call(SavedAlbumsResponse response) { // 没有更多数据时终止分页
                        boolean noMore = response == null || !response.hasMore();
                        Logger.info(TAG, "Get Collected Album Until, no More : " + noMore);
                        return noMore;
                    }
                })
                .flatMap(new Func1<SavedAlbumsResponse, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(SavedAlbumsResponse response) {
                        SavedAlbumsResponse.Albums albumsArray = response.getData();
                        // isBind is checked again for each page, so unbinding mid-fetch stops
                        // saving and later pages emit false.
                        if (albumsArray != null && UserSession.getInstance().isBind()) {
                            List<AlbumInfo> onlineAlbums = albumsArray.albums;
                            if (onlineAlbums != null) {
                                Logger.info(TAG, "Save server data to DB, OnlineAlbum size : " + onlineAlbums.size());
                                // The list is copied into an array for saveAlbums; the Boolean it
                                // emits is what the subscriber logs.
                                return UserSession.getInstance().saveAlbums(true, onlineAlbums.toArray(new AlbumInfo[onlineAlbums.size()]));
                            }
                        }
                        return Observable.just(false);
                    }
                })
                .subscribe(subscriber);
    }

    /**
     * 从服务端获取收藏的歌曲信息并保存到本地数据库
     */
    public final void fetchCollectedSongs(final Subscriber<Boolean> subscriber, final UserSession session) {
        Logger.info(TAG, "begin fetch Collected Song ");
        // Same paging as the album fetch: 20 songs per page from page 1, ending with the first
        // response that reports no more data.
        Observable.range(1, Integer.MAX_VALUE)
                .flatMap(new Func1<Integer, Observable<SavedSongsResponse>>() {
                    @Override
                    public Observable<SavedSongsResponse> call(Integer page) {
                        Logger.info(TAG, "Get Collected Song page : " + page);
                        return session.getSavedSongs(page, 20);
                    }
                })
                .takeUntil(new Func1<SavedSongsResponse, Boolean>() {
                    @Override
                    public Boolean call(SavedSongsResponse response) { // 没有更多数据时终止分页
                        boolean noMore = response == null || !response.hasMore();
                        Logger.info(TAG, "Get Collected Song Until, no More : " + noMore);
                        return noMore;
                    }
                })
                .flatMap(new Func1<SavedSongsResponse, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(SavedSongsResponse response) {
                        SavedSongsResponse.Songs songsArray = response.getData();
                        // Songs are saved only while the account is still bound; missing data or a
                        // null song list yields false instead of an error.
                        if (songsArray != null && UserSession.getInstance().isBind()) {
                            List<SongInfo> onlineSongs = songsArray.songs;
                            if (onlineSongs != null) {
                                Logger.info(TAG, "Save server data to DB, BaseOnlineSong size : " + onlineSongs.size());
                                return UserSession.getInstance().saveSongs(true, onlineSongs.toArray(new SongInfo[onlineSongs.size()]));
                            }
                        }
                        return Observable.just(false);
                    }
                })
                .subscribe(subscriber);
    }

    /**
     * 从服务端获取收藏的专辑集合信息并保存到本地数据库
     */
    public final void fetchCollectedCollections(final Subscriber<Boolean> subscriber, final UserSession session) {
        Logger.info(TAG, "begin fetch Collected Collection ");
        // Same paging again for compilation collections, 20 per page from page 1.
        Observable.range(1, Integer.MAX_VALUE)
                .flatMap(new Func1<Integer, Observable<SubscriptionCollectionsResponse>>() {
                    @Override
                    public Observable<SubscriptionCollectionsResponse> call(Integer page) {
                        Logger.info(TAG, "Get Collected Collections page : " + page);
                        return session.getSavedCompilations(page, 20);
                    }
                })
                .takeUntil(new Func1<SubscriptionCollectionsResponse, Boolean>() {
                    @Override
                    public Boolean call(SubscriptionCollectionsResponse response) { // 没有更多数据时终止分页
                        boolean noMore = response == null || !response.hasMore();
                        Logger.info(TAG, "Get Collected Collections Until, no More : " + noMore);
                        return noMore;
                    }
                })
                .flatMap(new Func1<SubscriptionCollectionsResponse, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(SubscriptionCollectionsResponse response) {
                        SubscriptionCollectionsResponse.Collections collectionsArray = response.getData();
                        // A null data block or collection list, or an unbound account, emits false
                        // for that page.
                        if (collectionsArray != null && UserSession.getInstance().isBind()) {
                            List<MusicCollection> onlineCollects = collectionsArray.collects;
                            if (onlineCollects != null) {
                                Logger.info(TAG, "Save server data to DB, OnlineCollect size : " + onlineCollects.size());
                                return UserSession.getInstance().saveCollections(true, onlineCollects.toArray(new MusicCollection[onlineCollects.size()]));
                            }
                        }
                        return Observable.just(false);
                    }
                })
                .subscribe(subscriber);
    }

    /**
     * 将本地数据变化的同步信息同步到云服务器
     * 本方法只处理添加的收藏信息，删除的非收藏信息参见 syncRemovedFromXiami
     */
    public final void syncAddedToXiami() {
        Logger.info(TAG, "----------------- Begin Sync To Xiami Server ---------------------");
        CollectionBackupManager manager = CollectionBackupManager.getInstance();
        Logger.info(TAG, "Begin Sync Collect Albums");
        // Example: 45 eligible albums become id batches of 20, 20 and 5, each sent by
        // syncAddedAlbums as one request.
        manager.observeUnsyncedAlbums().flatMap(toAlbumItems).map(extractAlbumId).buffer(20).flatMap(syncAddedAlbums).subscribe(new SyncSubscriber("Sync added Albums"));
        // toSongItems确保了只有网络歌曲可以上传到云
        manager.observePendingSongSync().flatMap(toSongItems).map(extractSongId).buffer(20).flatMap(syncAddedSongs).subscribe(new SyncSubscriber("Sync added Song"));
        Logger.info(TAG, "Begin Sync Collect Collection");
        // Collections pass no restore filter, so every pending one is sent.
        manager.observeUnsyncedCollections().flatMap(toCollectionItems).map(extractCollectionId).buffer(20).flatMap(syncAddedCollections).subscribe(new SyncSubscriber("Sync added Collection"));
    }

    /**
     * 将本地取消收藏的专辑、歌手、歌曲和专辑集合同步到虾米
     * 和 syncAddedToXiami 共同完成 本地 和 Xiami Server 同步收藏信息
     */
    public final void syncRemovedFromXiami() {
        CollectionBackupManager manager = CollectionBackupManager.getInstance();
        Logger.info(TAG, "------------------- Begin Sync un Collect Albums ------------------");
        // Removals reuse toAlbumItems, so a deleted album is sent only when its restoreSuccess is
        // 1.
        manager.observeDeletedAlbums().flatMap(toAlbumItems).map(extractAlbumId).buffer(20).flatMap(syncRemovedAlbums).subscribe(new SyncSubscriber("Sync removed Albums"));
        Logger.info(TAG, "Begin Sync unCollect Artists");
        // There is no buffer here: removeArtistFromXiami takes one id, so each deleted artist
        // costs one request.
        manager.observeDeletedArtists().flatMap(toArtistItems).map(extractArtistId).flatMap(removeArtistFromXiami).subscribe(new SyncSubscriber("Sync removed Artist"));
        Logger.info(TAG, "Begin Sync unCollect Songs");
        // toSongItems applies here as well, so removing a song that is not a net song is never
        // sent.
        manager.observePendingSongDeletes().flatMap(toSongItems).map(extractSongId).buffer(20).flatMap(syncRemovedSongs).subscribe(new SyncSubscriber("Sync removed Song"));
        Logger.info(TAG, "Begin Sync unCollect Collection");
        manager.observeDeletedCollections().flatMap(toCollectionItems).map(extractCollectionId).buffer(20).flatMap(syncRemovedCollections).subscribe(new SyncSubscriber("Sync removed Collection"));
    }

    // 同步本地取消喜欢的歌曲
    public final void syncUnlikedSongs() {
        Logger.info(TAG, "------------------- begin synced unlike song ------------------");
        CollectionBackupManager manager = CollectionBackupManager.getInstance();
        // Each unliked id goes out as its own request, with no batching.
        manager.observeSongIds().flatMap(toUnlikeItems).flatMap(syncUnlikedSong).subscribe(new SyncSubscriber("Sync Unlike song"));
    }

    public final void finishSync() {
        CollectionBackupManager.getInstance().completeSync();
    }

    /**
     * Terminal subscriber that only logs each emitted Boolean, completion and error under its
     * label; it starts no retry or follow-up work.
     */
    public static class SyncSubscriber extends Subscriber<Boolean> {
        public String label = null;

        public SyncSubscriber(String label) {
            this.label = label;
        }

        @Override
        public void onCompleted() {
            Logger.error(TAG, label + " Operation onCompleted");
        }

        @Override
        public void onError(Throwable e) {
            Logger.error(TAG, label + " Operation Error : " + e.toString());
        }

        @Override
        public void onNext(Boolean aBoolean) {
            Logger.info(TAG, label + " Operation success : " + aBoolean);
        }
    }
}
