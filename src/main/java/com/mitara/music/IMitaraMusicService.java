/*
 * Declares the calls that screens make on the playback service. They cover building and editing
 * the track queue and history, play and seek control, repeat and shuffle modes, a sleep timer,
 * account data, and playback and media-router callbacks. Each interface method declares
 * RemoteException, as Binder interfaces do. The nested Stub registers itself under a fixed
 * descriptor. asInterface only looks that descriptor up with queryLocalInterface and never builds
 * a proxy. So it returns a Stub living in this process, and null for a binder from another
 * process.
 */
package com.mitara.music;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.mitara.music.entity.AccountInfo;
import com.mitara.music.entity.Track;
import com.mitara.music.entity.TrackQueue;
import com.mitara.music.mediaRouter.IMediaRouterCallBack;

import java.util.List;

/**
 * The playback service's interface. The service runs in the app's process, so asInterface hands
 * back the service's own Stub.
 */
public interface IMitaraMusicService extends IInterface {
    void openTrackQueue(TrackQueue queue) throws RemoteException;

    void batchAddTracks(List<Track> tracks, boolean first) throws RemoteException;

    void endAddTracks(boolean shuffle, int position) throws RemoteException;

    void enqueueTracks(List<Track> tracks, int action) throws RemoteException;

    void replaceTracks(List<Track> tracks) throws RemoteException;

    void clearAddedTracks() throws RemoteException;

    void clearOriginalTracks() throws RemoteException;

    void drop(int from, int to, boolean removeTrack) throws RemoteException;

    boolean removeTrackFromPlaylist(int index) throws RemoteException;

    boolean removeHistory(int index) throws RemoteException;

    void reverseAddedAttribute(int index) throws RemoteException;

    /**
     * Returns a PlaylistParcelable; loadMorePlaylist and loadMoreHistory return more of the same
     * type, chosen by offset and count.
     */
    PlaylistParcelable loadHistoryAndPlaylist() throws RemoteException;

    PlaylistParcelable loadMorePlaylist(int offset, int count) throws RemoteException;

    PlaylistParcelable loadMoreHistory(int offset, int count) throws RemoteException;

    void playPlaylist(int position) throws RemoteException;

    void playHistory(int position) throws RemoteException;

    void playNow() throws RemoteException;

    void play() throws RemoteException;

    void pause() throws RemoteException;

    void next() throws RemoteException;

    void prev() throws RemoteException;

    void forcePlay(boolean startNow) throws RemoteException;

    boolean isPlaying() throws RemoteException;

    long position() throws RemoteException;

    long duration() throws RemoteException;

    long seek(long position) throws RemoteException;

    void seekAndPlay(long position, boolean avoidSong, boolean avoidAlbum, long songId) throws RemoteException;

    long getBufferProgress() throws RemoteException;

    long getAudioId() throws RemoteException;

    Track getPlayingTrack() throws RemoteException;

    Bitmap getAlbumBitmap() throws RemoteException;

    boolean isNetResource() throws RemoteException;

    boolean isUseLocalBackUp() throws RemoteException;

    int getPlayingMode() throws RemoteException;

    int getQueueId() throws RemoteException;

    void setPlayingMode(int mode) throws RemoteException;

    void cycleRepeat() throws RemoteException;

    int getShuffleMode() throws RemoteException;

    void setShuffleMode(int mode) throws RemoteException;

    void toggleShuffle() throws RemoteException;

    boolean isHifi() throws RemoteException;

    void tonggleHifi() throws RemoteException;

    void toSleepMode(long time) throws RemoteException;

    void cancelSleepMode() throws RemoteException;

    long getRemainingTime() throws RemoteException;

    void pauseByScratch() throws RemoteException;

    boolean isPauseByScratch() throws RemoteException;

    boolean restoreScratch() throws RemoteException;

    void setAccountInfo(AccountInfo accountInfo) throws RemoteException;

    /**
     * Registration calls come in pairs with unregistration calls; the router pair is
     * registerMediaRouterCallback and unregisterRouterCallback, whose names don't match.
     */
    void registerPlaybackCallback(IPlaybackCallback callback) throws RemoteException;

    void unregisterPlaybackCallback(IPlaybackCallback callback) throws RemoteException;

    void registerMediaRouterCallback(IMediaRouterCallBack callback) throws RemoteException;

    void unregisterRouterCallback(IMediaRouterCallBack callback) throws RemoteException;

    void refreshRouterList() throws RemoteException;

    int getRouterCount() throws RemoteException;

    String getRouterName(int index) throws RemoteException;

    int getRouterType(int index) throws RemoteException;

    boolean isRouterSelected(int index) throws RemoteException;

    void selectRouter(int index) throws RemoteException;

    /**
     * The service subclasses this and implements the interface methods. The constructor attaches
     * the object as the local interface for DESCRIPTOR, which is what asInterface later finds.
     */
    abstract class Stub extends Binder implements IMitaraMusicService {
        /**
         * Both sides must use the same string, because queryLocalInterface returns the attached
         * object only when asked with an equal descriptor.
         */
        private static final String DESCRIPTOR = "com.mitara.music.IMitaraMusicService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMitaraMusicService asInterface(IBinder obj) {
            // A null binder gives null. A binder with no local interface under DESCRIPTOR, such as
            // one from another process, also gives null, so the cast only ever applies to an
            // object attached by a Stub constructor.
            return obj == null ? null : (IMitaraMusicService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is its own Binder, so the binder and the interface object are one and the
            // same.
            return this;
        }
    }
}
