/*
 * Gives one access point to account state and to the user's saved songs, albums, compilations and
 * followed artists. Most getters and setters forward synchronously to
 * CloudServiceProvider.getCloudService(), so account state is kept in that service rather than in
 * this object; only the local-login flag goes to UserConfig instead. Network actions are cold
 * Observables that call the service on subscribe, emit one result, and report any Throwable
 * through onError. The save methods hand userId and their items to CollectionBackupManager, which
 * returns the Observable.
 */
package app.data2;

import app.account.CloudServiceProvider;
import app.account.UserConfig;
import app.cloud.bean.AlbumInfo;
import app.cloud.bean.Artist2;
import app.cloud.bean.CloudEntry;
import app.cloud.bean.MusicCollection;
import app.cloud.bean.SongInfo;
import app.cloud.bean.StyleGroup;
import app.cloud.bean.UserProfile;

import com.mitara.music.cloudservice.response.ArtistsResponse;
import com.mitara.music.cloudservice.response.SavedAlbumsResponse;
import com.mitara.music.cloudservice.response.SavedSongsResponse;
import com.mitara.music.cloudservice.response.SubscriptionCollectionsResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

public class UserSession {
    /**
     * Eagerly created shared instance, also used by HomePageManager.autoLogin to read and update
     * the session.
     */
    public static UserSession instance = new UserSession();
    /**
     * Nothing in this class changes it from "-1"; every save method passes its current value to
     * CollectionBackupManager as the owner of the rows.
     */
    public String userId = "-1";

    public static UserSession getInstance() {
        return instance;
    }

    /**
     * Whether the account holds a membership: the callers' check for members-only songs and qualities.
     */
    public boolean isUnsupported() {
        return isVip();
    }

    /**
     * Like the getters that follow, this queries the cloud service on every call; UserSession
     * caches none of the account state itself.
     */
    public boolean isLastAccount() {
        return CloudServiceProvider.getCloudService().isLastAccount();
    }

    public boolean isBind() {
        return CloudServiceProvider.getCloudService().isBind();
    }

    public boolean isAutoLogin() {
        return CloudServiceProvider.getCloudService().isAutoLogin();
    }

    public boolean isLogined() {
        return CloudServiceProvider.getCloudService().isLogined();
    }

    public String getAccountName() {
        return CloudServiceProvider.getCloudService().getAccountName();
    }

    public String getAccessToken() {
        return CloudServiceProvider.getCloudService().getUserAccessToken();
    }

    public String getUserOpenId() {
        return CloudServiceProvider.getCloudService().getUserOpenId();
    }

    public String getMusicUserId() {
        return CloudServiceProvider.getCloudService().getMusicUserId();
    }

    public String getUserAvatar() {
        return CloudServiceProvider.getCloudService().getUserAvatar();
    }

    /**
     * Forwards the service's integer result unchanged; what each value means is defined by the
     * cloud service.
     */
    public int getFreeVipResult() {
        return CloudServiceProvider.getCloudService().getCheckFreeVipResult();
    }

    public Observable<Boolean> followArtist(final long artistId) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // The map is built inside call, so every subscription sends a fresh request with
                // the artist id boxed as a Long under the key "id".
                HashMap<String, Object> param = new HashMap<>();
                param.put("id", artistId);

                try {
                    // Emits the service's Boolean answer; an exception from the request goes to
                    // onError, and onCompleted follows in finally.
                    subscriber.onNext(CloudServiceProvider.getCloudService().followArtist(param));
                } catch (Throwable pe) {
                    pe.printStackTrace();
                    subscriber.onError(pe);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    public Observable<Boolean> unfollowArtist(final long artistId) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // Same request shape as followArtist; only the service method differs.
                HashMap<String, Object> param = new HashMap<>();
                param.put("id", artistId);

                try {
                    subscriber.onNext(CloudServiceProvider.getCloudService().unfollowArtist(param));
                } catch (Throwable pe) {
                    pe.printStackTrace();
                    subscriber.onError(pe);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    public Observable<SavedSongsResponse> getSavedSongs(final int page, final int limit) {
        return Observable.create(new Observable.OnSubscribe<SavedSongsResponse>() {
            @Override
            public void call(Subscriber<? super SavedSongsResponse> subscriber) {
                try {
                    // page and limit are captured as final values and passed to getCollectSong in
                    // that order; the response object is emitted as returned.
                    subscriber.onNext(CloudServiceProvider.getCloudService().getCollectSong(page, limit));
                } catch (Throwable pe) {
                    pe.printStackTrace();
                    subscriber.onError(pe);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    public Observable<Boolean> removeSongFromCollection(final List<Long> songs) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    // The list is captured by reference, so its contents are read when the
                    // Observable is subscribed, not when this method is called.
                    subscriber.onNext(CloudServiceProvider.getCloudService().removeSongFromCollection(songs));
                } catch (Throwable pe) {
                    pe.printStackTrace();
                    subscriber.onError(pe);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    public Observable<Boolean> addSongToCollection(final List<Long> songs) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    // Same capture rule as removeSongFromCollection: changes made to the list
                    // before subscription show up in the request.
                    subscriber.onNext(CloudServiceProvider.getCloudService().addSongToCollection(songs));
                } catch (Throwable pe) {
                    pe.printStackTrace();
                    subscriber.onError(pe);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    public Observable<ArtistsResponse> getFollowedArtists(final int page, final int limit) {
        return Observable.create(new Observable.OnSubscribe<ArtistsResponse>() {
            @Override
            public void call(Subscriber<? super ArtistsResponse> subscriber) {
                HashMap<String, Object> param = new HashMap<>();
                param.put("page", page);
                param.put("limit", limit);
                // The sort parameter is fixed at 1 for every request; callers control only page
                // and limit.
                param.put("order_type", 1);

                try {
                    subscriber.onNext(CloudServiceProvider.getCloudService().getFollowArtist(param));
                } catch (Throwable pe) {
                    pe.printStackTrace();
                    subscriber.onError(pe);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    public Observable<List<StyleGroup>> getArtistStyles(final String artistIds) {
        return Observable.create(new Observable.OnSubscribe<List<StyleGroup>>() {
            @Override
            public void call(Subscriber<? super List<StyleGroup>> subscriber) {
                HashMap<String, Object> param = new HashMap<>();
                // artistIds is sent as one string under "artist_ids", so the caller must build it
                // in the form the service expects.
                param.put("artist_ids", artistIds);

                try {
                    subscriber.onNext(CloudServiceProvider.getCloudService().getArtistStyleEntity(param));
                } catch (Throwable pe) {
                    pe.printStackTrace();
                    subscriber.onError(pe);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    public Observable<SubscriptionCollectionsResponse> getSavedCompilations(final int page, final int limit) {
        return Observable.create(new Observable.OnSubscribe<SubscriptionCollectionsResponse>() {
            @Override
            public void call(Subscriber<? super SubscriptionCollectionsResponse> subscriber) {
                try {
                    // Same paging pattern as getSavedSongs, for saved compilations.
                    subscriber.onNext(CloudServiceProvider.getCloudService().getCollectCompilation(page, limit));
                } catch (Throwable pe) {
                    pe.printStackTrace();
                    subscriber.onError(pe);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    public Observable<SavedAlbumsResponse> getSavedAlbums(final int page, final int limit) {
        return Observable.create(new Observable.OnSubscribe<SavedAlbumsResponse>() {
            @Override
            public void call(Subscriber<? super SavedAlbumsResponse> subscriber) {
                try {
                    // Same paging pattern, for saved albums.
                    subscriber.onNext(CloudServiceProvider.getCloudService().getCollectAlbum(page, limit));
                } catch (Throwable pe) {
                    pe.printStackTrace();
                    subscriber.onError(pe);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    public Observable<Boolean> unlikeSong(final long songId) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    HashMap<String, Object> map = new HashMap<>();
                    // Sends the song id under "id", the same key that followArtist uses for artist
                    // ids.
                    map.put("id", songId);
                    subscriber.onNext(CloudServiceProvider.getCloudService().unLikeSong(map));
                } catch (Throwable pe) {
                    pe.printStackTrace();
                    subscriber.onError(pe);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    public void logOut() {
        // Runs synchronously on the calling thread, unlike the Observable-based actions.
        CloudServiceProvider.getCloudService().logOut();
    }

    public Observable<Boolean> observeBind() {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                try {
                    // Wraps isBind so it can be chained with other Observables; the bind state is
                    // read at subscription time, not when observeBind is called.
                    subscriber.onNext(isBind());
                } catch (Throwable pe) {
                    pe.printStackTrace();
                    subscriber.onError(pe);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    public void saveUserAccessToken(String token) {
        CloudServiceProvider.getCloudService().saveUserAccessToken(token);
    }

    public Observable<Boolean> saveCollections(boolean alwaysInsert, MusicCollection... collections) {
        // alwaysInsert is forwarded unchanged; CollectionBackupManager decides how it affects rows
        // that already exist.
        return CollectionBackupManager.getInstance().observeSaveCollections(userId, alwaysInsert, collections);
    }

    public Observable<Boolean> saveArtists(boolean alwaysInsert, Artist2... artists) {
        return CollectionBackupManager.getInstance().observeSaveArtists(userId, alwaysInsert, artists);
    }

    public Observable<Boolean> saveSongs(boolean alwaysInsert, SongInfo... songs) {
        return CollectionBackupManager.getInstance().observeSaveSongs(userId, alwaysInsert, songs);
    }

    public Observable<Boolean> saveSongs(SongInfo... songs) {
        // Same as saveSongs(false, songs).
        return CollectionBackupManager.getInstance().observeSaveSongs(userId, false, songs);
    }

    public Observable<Boolean> saveAlbums(boolean alwaysInsert, AlbumInfo... albums) {
        return CollectionBackupManager.getInstance().observeSaveAlbums(userId, alwaysInsert, albums);
    }

    public Observable<Boolean> addAlbumToCollection(final List<Long> albums) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    // Same capture rule as the song methods: the album list is read when the
                    // Observable is subscribed.
                    subscriber.onNext(CloudServiceProvider.getCloudService().addAlbumToCollection(albums));
                } catch (Throwable pe) {
                    pe.printStackTrace();
                    subscriber.onError(pe);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    public Observable<Boolean> removeAlbumFromCollection(final List<Long> albums) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    subscriber.onNext(CloudServiceProvider.getCloudService().removeAlbumFromCollection(albums));
                } catch (Throwable pe) {
                    pe.printStackTrace();
                    subscriber.onError(pe);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    public Observable<Boolean> removeCompilationFromCollection(final List<Long> compilations) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    // Emits the service's Boolean result for removing compilations; errors take
                    // the same onError path as the other wrappers.
                    subscriber.onNext(CloudServiceProvider.getCloudService().removeCompilationFromCollection(compilations));
                } catch (Throwable pe) {
                    pe.printStackTrace();
                    subscriber.onError(pe);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    public Observable<Boolean> addCompilationToCollection(final List<Long> compilations) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    subscriber.onNext(CloudServiceProvider.getCloudService().addCompilationToCollection(compilations));
                } catch (Throwable pe) {
                    pe.printStackTrace();
                    subscriber.onError(pe);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    public void setUserInfo(CloudEntry info) {
        CloudServiceProvider.getCloudService().saveUserInfo(info);
    }

    public void setMemberInfo(UserProfile memberInfo) {
        CloudServiceProvider.getCloudService().saveMemberInfo(memberInfo);
    }

    public boolean isLocalLoggedIn() {
        // Backed by UserConfig's new-source setting rather than the cloud service;
        // HomePageManager.autoLogin reads it to decide whether to back up and clear the local
        // tables.
        return UserConfig.isNewSource();
    }

    public void setLocalLogin(boolean b) {
        // autoLogin passes false once both backups and the table clear have succeeded, which stops
        // that cleanup from running again.
        UserConfig.setNewSource(b);
    }

    public boolean isVip() {
        return CloudServiceProvider.getCloudService().isVip();
    }

    /**
     * Fetches the member info again and emits whether the account is a member now.
     */
    public Observable<Boolean> refreshVipState() {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    // The returned profile is discarded; isVip is read right after, so the emitted
                    // value is whatever the service holds once this call returns.
                    CloudServiceProvider.getCloudService().getMemberInfo(getUserOpenId());
                    subscriber.onNext(isVip());
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        });
    }
}
