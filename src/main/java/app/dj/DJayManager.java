/*
 * Drives a DiscJockeyPlayer for a single track path. initDjSource prepares the path on a single
 * background thread and marks the manager ready on the main thread once prepareDJ has returned.
 * Until mIsInitialized is true, seeking, rewinding, fast-forwarding and pausing do nothing,
 * trySeek returns false and getPosition returns -1. Loading and release run on the same
 * single-thread executor, so destroying the player never overlaps a prepare. stop only cancels a
 * pending load and pauses, while release also destroys the player and forgets the path.
 */
package app.dj;

import android.text.TextUtils;

import app.music.util.Logger;
import app.music.util.RxUtils;
import app.service.DiscJockeyPlayer;

import com.mitara.music.service.IDjay;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DJayManager {

    /**
     * Volatile because the main-thread load callback and the executor's release task both write
     * it.
     */
    public volatile boolean mIsInitialized;
    public String mCurrentTrackPath;
    /**
     * One thread makes prepares and destroys run one at a time, in the order they were submitted.
     */
    public ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    public IDjay mPlayer;
    public Subscription mLoadSubscription;

    public void rewind(int ratio) {
        if (mPlayer != null && mIsInitialized) {
            mPlayer.rewindDJ(ratio);
            Logger.info("DJayManager rewindDJ playbackRatePermille ==" + ratio);
        }
    }

    public void fastForward(int ratio) {
        if (mPlayer != null && mIsInitialized) {
            mPlayer.forwardDJ(ratio);
            Logger.info("DJayManager forwardDJ playbackRatePermille ==" + ratio);
        }
    }

    /**
     * Seek and activate
     */
    public boolean trySeek(long position) {
        if (mPlayer != null && mIsInitialized) {
            // The seek is followed by fastForward(1), which the doc comment calls activating; both
            // are skipped and false is returned when not ready.
            seekPosition(position);
            fastForward(1);
            return true;
        }
        return false;
    }

    public void stop() {
        // Cancelling first keeps a pending prepare from marking the manager ready after it was
        // stopped.
        RxUtils.unsubscribeSafely(mLoadSubscription);
        pause();
    }

    public void release() {
        RxUtils.unsubscribeSafely(mLoadSubscription);
        // Cleared at once so calls made before the executor reaches the destroy task are ignored.
        mIsInitialized = false;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (mPlayer != null) {
                    mPlayer.destoryDJ();
                    mPlayer = null;
                    mIsInitialized = false;
                    mCurrentTrackPath = null;
                }
            }
        });
    }

    public boolean isReady() {
        return mIsInitialized;
    }

    public void initDjSource(String path) {
        Logger.info("DJayManager initDjSource path ==" + path + ",mCurrentTrackPath ==" + mCurrentTrackPath + ",mIsInitialized ==" + mIsInitialized);
        RxUtils.unsubscribeSafely(mLoadSubscription);
        // An empty path only clears readiness and the remembered path; the existing player is
        // kept.
        if (TextUtils.isEmpty(path)) {
            mIsInitialized = false;
            mCurrentTrackPath = null;
            return;
        } else if (!TextUtils.isEmpty(mCurrentTrackPath) && mCurrentTrackPath.equals(path) && mIsInitialized) {
            return;
        }
        // Readiness drops before the reload so no call reaches the player while it is reset and
        // prepared.
        mIsInitialized = false;
        mCurrentTrackPath = path;
        // Prepare runs on mExecutor, the result is delivered on the main thread, and the handle is
        // kept so the next initDjSource, stop or release can cancel it.
        mLoadSubscription = loadSourceObservable(path)
                .subscribeOn(Schedulers.from(mExecutor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        // Only true arrives here, since onNext is sent only after prepareSource
                        // returns without throwing.
                        mIsInitialized = aBoolean;
                        Logger.info("DJayManager initDjSource mIsInitialized ==" + (mIsInitialized));
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Forgetting the path on failure lets a later call with the same path try
                        // again instead of being skipped as already loaded.
                        mIsInitialized = false;
                        mCurrentTrackPath = null;
                        Logger.info("DJayManager initDjSource mIsInitialized ==" + (mIsInitialized) + ",exception:" + e.getMessage());
                    }
                });
    }

    public Observable<Boolean> loadSourceObservable(final String path) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    prepareSource(path);
                    subscriber.onNext(true);
                } catch (Throwable e) {
                    e.printStackTrace();
                    // RxJava rethrows an Error (the missing native library's UnsatisfiedLinkError)
                    // as fatal; handed on as an Exception it ends in onError: not ready.
                    subscriber.onError(e instanceof Exception ? e : new Exception(e));
                } finally {
                    // Also sent after onError; the wrapper that subscribe puts around the
                    // subscriber ignores events after a terminal one.
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Reuses the existing player, and reset clears its previous source before the new path is set
     * and prepared; through loadSourceObservable this runs on the executor thread.
     */
    public final void prepareSource(String path) {
        if (mPlayer == null) {
            mPlayer = new DiscJockeyPlayer();
        }
        mPlayer.reset();
        mPlayer.setDataSource(path);
        mPlayer.prepareDJ();
    }

    public void seekPosition(long position) {
        if (mPlayer != null && mIsInitialized) {
            mPlayer.setPositionDJ(position);
        }
    }

    public void pause() {
        if (mPlayer != null && mIsInitialized) {
            mPlayer.pauseDJ();
        }
    }

    public long getPosition() {
        if (mPlayer != null && mIsInitialized) {
            return mPlayer.positionDJ();
        }
        // -1 means not ready, not a position.
        return -1;
    }

}
