/*
 * Shows an ad around audio playback. A show method starts an AdFetchTask on a new thread, which
 * loads a CacheEntry through AdData and posts it to AdHandler on the looper of the thread that
 * built the TingAd. The handler then opens a big or small PopupWindow, plays the ad audio through
 * AdPlayer, or does both. The static mAdList tracks instances made by createAd, mPlayAd marks the
 * one from the latest before- or after-play request, and the shared INTERVAL counter is passed to
 * every fetch. closeAds undoes all of this: it cancels the fetch, drops pending messages, and
 * releases the sensor, player and windows.
 */
package com.ixderex.aliad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import androidx.annotation.Keep;

import com.ixderex.utils.LogUtil;
import com.ixderex.utils.TextUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Keep
public class TingAd {
    public static final String TAG = "TingAd";
    public static final int SHOW_ADS = 1;
    public static final int CLOSE_BIG = 2;

    public boolean isShowPic = false;
    public boolean isPlayAudio = false;

    public CacheEntry mMedias;
    public Activity mActivity;

    public AdPlayer mPlayer;
    public AdFetchTask mRunnable;
    public AdHandler mHandler = new AdHandler();

    public PopupWindow mSmallWindow;
    public PopupWindow mBigWindow;

    public SensorListener mSensorEventListener;
    public AdSensor mSensor;

    public AdPlayer.OnAdCompletionListener mCompletionListener;

    private Runnable mShowPicRunnable;

    /**
     * Holds only instances made through createAd; only removeAd and clearAdList take them out
     * again.
     */
    public static List<TingAd> mAdList = new ArrayList<>();
    public static TingAd mPlayAd;

    public String mCategoryType;
    public int mCategoryId;
    public String mMusic;
    public String mAlbum;
    public String[] mArtists;

    public static final int MAX_INTERVAL = 5;
    /**
     * Shared by all instances and advanced only by showAdBeforePlayAudio; it cycles through 1 to
     * MAX_INTERVAL.
     */
    public static int INTERVAL = 1;

    public TingAd() {
    }
    /**
     * 清除列表中的广告
     */
    public static void clearAdList(Activity activity) {
        // Removing through the iterator lets the list be emptied while it is being walked. Each ad
        // is closed before it is dropped.
        for (Iterator<TingAd> it = mAdList.iterator(); it.hasNext(); ) {
            TingAd tingAd = it.next();
            tingAd.closeAds(activity);
            it.remove();
        }
    }

    public static TingAd createAd() {
        TingAd ad = new TingAd();
        mAdList.add(ad);
        return ad;
    }

    public static List<TingAd> getAdList() {
        return mAdList;
    }

    public static TingAd getPlayAd() {
        return mPlayAd;
    }

    public static void removeAd(Activity activity, TingAd ad) {
        // mPlayAd is cleared before the ad is closed, so it never goes on pointing at a closed ad.
        if(ad == mPlayAd){
            setPlayAd(null);
        }
        if (null != ad) {
            ad.closeAds(activity);
            mAdList.remove(ad);
        }
    }

    public static void setPlayAd(TingAd ad){
        mPlayAd = ad;
    }

    /**
     * 关闭广告页面
     */
    public void closeAdPic() {
        if (null != this.mBigWindow) {
            this.mBigWindow.setAnimationStyle(0);
            this.mBigWindow.setOnDismissListener(null);
            this.mBigWindow.dismiss();
            this.mBigWindow = null;
        }
        if (null != this.mSmallWindow) {
            this.mSmallWindow.setAnimationStyle(0);
            this.mSmallWindow.setOnDismissListener(null);
            this.mSmallWindow.dismiss();
            this.mSmallWindow = null;
        }
    }

    /**
     * 关闭所有广告
     */
    public void closeAds(Activity activity) {
        // mMedias is cleared first, so a pending show-picture runnable finds no entry and returns.
        // The cancelled flag stops a fetch that is still running from setting mMedias again or
        // posting SHOW_ADS.
        this.mMedias = null;
        if (null != mRunnable) {
            mRunnable.cancelled = true;
        }
        if (null != this.mHandler) {
            this.mHandler.removeMessages(SHOW_ADS);
            this.mHandler.removeCallbacks(mShowPicRunnable);
        }
        if (null != this.mSensor) {
            unregisterListener(activity);
            this.mSensor = null;
            this.mSensorEventListener = null;
        }
        if (null != this.mPlayer) {
            this.mPlayer.release();
            this.mPlayer = null;
        }

        closeAdPic();
    }

    /**
     * Only http and https URLs open a VIEW intent, and the click is reported only after the
     * activity has started. mActivity must already have been set by a show method.
     */
    private void gotoUrlView(String url) {
        if (TextUtil.isEmpty(url)) {
            return;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        this.mActivity.startActivity(intent);
        AdData.getInstance(this.mActivity).onClickAd(this.mMedias);
    }

    /**
     * Example: 4 becomes 5 and is kept; 5 becomes 6, which is over MAX_INTERVAL, so it wraps to 1.
     */
    public void increasing() {
        INTERVAL++;
        if (INTERVAL > MAX_INTERVAL) {
            INTERVAL = 1;
        }
    }

    /**
     * 注册感应器监听器
     */
    public void registerListener(Activity activity) {
        if (null != mSensor && null != mSensorEventListener) {
            mSensor.registerListener(activity, mSensorEventListener);
        }
    }

    /**
     * 播放广告
     */
    private void playAd(final Activity activity) {
        this.mPlayer =
                AdPlayer.getInstance(mCompletionListener);
        this.mPlayer
                .setOnAdPreparedListener(new AdPlayer.OnAdPreparedListener() {
                    @Override
                    public void onPrepared() {
                        Message msg =
                                mHandler.obtainMessage(CLOSE_BIG,
                                        mBigWindow);
                        mHandler.sendMessageDelayed(msg, mPlayer.getDuration());
                    }
                });
        this.mPlayer.preparePlay(mMedias.getMp3(activity));
        AdData.getInstance(activity).onPlayStartAd(mMedias);
    }

    /**
     * 设置专辑
     */
    public void setAlbum(String album) {
        this.mAlbum = album;
    }

    /**
     * 设置歌手
     */
    public void setArtist(String[] artists) {
        this.mArtists = artists;
    }

    /**
     * 设置逻辑分类
     */
    public void setCategoryType(String type, int id) {
        // By Java precedence this reads (type non-null and changed) or id changed. Example: with
        // the old values ("a", 3), the pair (null, 3) changes nothing, while (null, 4) stores null
        // and 4.
        if (type != null && !type.equals(this.mCategoryType) ||
                id != this.mCategoryId) {
            this.mCategoryType = type;
            this.mCategoryId = id;
        }
    }

    /**
     * 读取广告信息
     */
    public class AdFetchTask implements Runnable {
        /**
         * Volatile because closeAds writes it on the handler's thread while run reads it on the
         * fetch thread.
         */
        public volatile boolean cancelled = false;
        public int adId;
        public int interval;

        public AdFetchTask(int ad, int interval) {
            this.adId = ad;
            this.interval = interval;
        }

        @Override
        public void run() {
            LogUtil.d(TAG, "showAds");
            // Blocks on the fetch thread. The category, music, album and artist fields are read
            // only now, so their setters must run before the show call.
            final CacheEntry medias = AdData.getInstance(TingAd.this.mActivity).getAdsSync(this.adId, mCategoryType,
                    mCategoryId, this.interval,
                    mMusic, mAlbum, mArtists);
            // mMedias is assigned on the handler thread, and only while the task is not
            // cancelled.
            if (cancelled) {
                LogUtil.d(TAG, "show ads cancel");
                return;
            }
            // Cancellation is checked again on the handler's thread, because closeAds may run
            // after the post but before this runnable runs.
            TingAd.this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (cancelled) {
                        LogUtil.d(TAG, "show ads cancel");
                        return;
                    }
                    TingAd.this.mMedias = medias;
                    Message msg = TingAd.this.mHandler.obtainMessage(SHOW_ADS);
                    TingAd.this.mHandler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * 播放前广告
     */
    public void showAdBeforePlayAudio(Activity activity, boolean isShowPic, boolean isPlayAudio) {
        this.mActivity = activity;
        setShowPic(isShowPic);
        setPlayAudio(isPlayAudio);
        // INTERVAL is read before increasing runs, so this fetch uses the current value and the
        // next before-play fetch uses the following one. Only the task held in mRunnable can be
        // cancelled by closeAds.
        this.mRunnable = new AdFetchTask(AdData.ADID_BEFORE, INTERVAL);
        new Thread(this.mRunnable).start();
        TingAd.setPlayAd(this);
        increasing();
    }

    /**
     * 播放后广告
     */
    public void showAdAfterPlayAudio(Activity activity, boolean isShowPic, boolean isPlayAudio) {
        this.mActivity = activity;
        setShowPic(isShowPic);
        setPlayAudio(isPlayAudio);
        this.mRunnable = new AdFetchTask(AdData.ADID_AFTER, INTERVAL);
        new Thread(this.mRunnable).start();
        // Unlike the before-play request, this does not advance INTERVAL.
        TingAd.setPlayAd(this);
    }

    /**
     * 暂停时广告
     */
    public void showAdPauseAudio(Activity activity) {
        this.mActivity = activity;
        setShowPic(true);
        setPlayAudio(false);
        this.mRunnable = new AdFetchTask(AdData.ADID_PAUSE, INTERVAL);
        new Thread(this.mRunnable).start();
    }

    /**
     * 关闭监听器
     */
    public void unregisterListener(Activity activity) {
        if (null != mSensor) {
            mSensor.unregisterListener(activity);
        }
    }

    private void setPlayAudio(boolean isPlay) {
        this.isPlayAudio = isPlay;
    }


    /**
     * 设置音乐的名称
     */
    public void setMusic(String music) {
        this.mMusic = music;
    }

    /**
     * 设置广告播放完成监听
     */
    public void setOnAdCompletionListener(AdPlayer.OnAdCompletionListener l) {
        this.mCompletionListener = l;
    }

    private void setShowPic(boolean isShow) {
        this.isShowPic = isShow;
    }

    /**
     * 大图片广告，关闭后显示小图
     */
    @SuppressLint("NewApi")
    private void showBig(final Activity activity, final ClickListener listener) {
        if (activity.isFinishing()) {
            return;
        }
        AdView adView = new AdView(activity);
        adView.setOnClickListener(listener);
        this.mBigWindow = new PopupWindow(adView, AdUtil.getBigWidth(), AdUtil.getBigHeight());
        this.mBigWindow.setTouchable(true);
        this.mBigWindow.setOutsideTouchable(false);
        this.mBigWindow.setBackgroundDrawable(null);
        this.mBigWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showSmall(activity, listener);
            }
        });
        this.mBigWindow.showAtLocation(adView, Gravity.CENTER, AdUtil.getBigLeft(), AdUtil.getBigTop());
        AdData.getInstance(activity).onImpressionAd(this.mMedias);
        adView.setBigPicPath(this.mMedias.getBigPic(activity), AdUtil.getBigWidth(), AdUtil.getBigHeight());
    }

    /**
     * 小图广告，并注册感应器
     */
    @SuppressLint("NewApi")
    private void showSensor(final Activity activity, ClickListener listener, SensorListener sensorListener) {
        if (activity.isFinishing()) {
            return;
        }
        AdView adView = new AdView(activity);
        adView.setOnClickListener(listener);
        this.mSmallWindow = new PopupWindow(adView, AdUtil.getSmallWidth(), AdUtil.getSmallHeight());
        this.mSmallWindow.setTouchable(true);
        this.mSmallWindow.setOutsideTouchable(false);
        this.mSmallWindow.setBackgroundDrawable(null);
        this.mSmallWindow.showAtLocation(adView, Gravity.LEFT, AdUtil.getSmallLeft(), AdUtil.getSmallTop());
        AdData.getInstance(this.mActivity).onImpressionAd(this.mMedias);
        adView.setSmallPicPath(this.mMedias.getSmallPic(activity), AdUtil.getSmallWidth(), AdUtil.getSmallHeight());


        this.mSensor = new AdSensor();
        this.mSensorEventListener = sensorListener;
        registerListener(activity);
    }

    /**
     * 小图广告
     */
    @SuppressLint("NewApi")
    private void showSmall(final Activity activity, ClickListener listener) {
        if (activity.isFinishing()) {
            return;
        }
        AdView adView = new AdView(activity);
        adView.setOnClickListener(listener);
        this.mSmallWindow = new PopupWindow(adView, AdUtil.getSmallWidth(), AdUtil.getSmallHeight());
        this.mSmallWindow.setTouchable(true);
        this.mSmallWindow.setOutsideTouchable(false);
        this.mSmallWindow.setBackgroundDrawable(null);
        this.mSmallWindow.showAtLocation(adView, Gravity.LEFT, AdUtil.getSmallLeft(), AdUtil.getSmallTop());
        AdData.getInstance(activity).onImpressionAd(this.mMedias);
        adView.setSmallPicPath(this.mMedias.getSmallPic(activity), AdUtil.getSmallWidth(), AdUtil.getSmallHeight());
    }

    /**
     * After 500 ms, shows the loaded entry's picture. On the big-picture branch mPlayer must
     * already exist, because the close delay is the audio time left. Example: duration 15000 and
     * position 4000 give an 11000 ms delay; a result of 0 or less falls back to 5000 ms.
     */
    public void showAdPic(final Activity activity) {
        mShowPicRunnable = new Runnable() {
            @Override
            public void run() {
                if (null == TingAd.this.mMedias) {
                    return;
                }
                int delay;
                if (TextUtil.isEmpty(TingAd.this.mMedias.getDatu())) {
                    TingAd.this.showSensor(activity,
                            new ClickListener(TingAd.this.mMedias.getUrl()),
                            new SensorListener(TingAd.this.mMedias.getUrl()));
                } else {
                    TingAd.this.showBig(activity, new ClickListener(TingAd.this.mMedias.getUrl()));
                    delay = TingAd.this.mPlayer.getDuration() - TingAd.this.mPlayer.position();
                    Message msg = TingAd.this.mHandler.obtainMessage(CLOSE_BIG, TingAd.this.mBigWindow);
                    TingAd.this.mHandler.sendMessageDelayed(msg, delay<=0 ? 5000 : delay);
                }
            }
        };
        // The runnable is kept in mShowPicRunnable so that closeAds can remove it before it runs.
        mHandler.postDelayed(mShowPicRunnable, 500);
    }

    public class SensorListener implements AdSensor.OnSensorEventListener {
        public String url;

        public SensorListener(String url) {
            this.url = url;
        }

        @Override
        public void onSensorChanged() {
            TingAd.this.gotoUrlView(this.url);
        }
    }

    public class ClickListener implements View.OnClickListener {
        public String url;

        public ClickListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View view) {
            TingAd.this.gotoUrlView(this.url);
        }
    }

    /**
     * SHOW_ADS with no entry means there is no ad, so the completion listener is called at once.
     * Otherwise the picture and the audio are decided separately, and both may happen. CLOSE_BIG
     * dismisses the window carried in obj, which is null when no big window was open.
     */
    @SuppressLint("HandlerLeak")
    public class AdHandler extends Handler {
        private AdHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            LogUtil.d(TAG, "handleMessage");
            Object obj;
            switch (msg.what) {
                case SHOW_ADS:
                    if (null == TingAd.this.mMedias) {
                        if (mCompletionListener != null) {
                            mCompletionListener.onCompletion();
                        }
                        return;
                    }
                    if (TingAd.this.isShowPic) {
                        if (TextUtil.isEmpty(TingAd.this.mMedias.getDatu())) {
                            TingAd.this.showSensor(TingAd.this.mActivity,
                                    new ClickListener(TingAd.this.mMedias.getUrl()),
                                    new SensorListener(TingAd.this.mMedias.getUrl()));
                        } else {
                            TingAd.this.showBig(TingAd.this.mActivity,
                                    new ClickListener(TingAd.this.mMedias.getUrl()));
                        }
                    }
                    if (TingAd.this.isPlayAudio) {
                        TingAd.this.playAd(TingAd.this.mActivity);
                    }
                    break;
                case CLOSE_BIG:
                    obj = msg.obj;
                    if (null == obj) {
                        return;
                    }
                    PopupWindow window = (PopupWindow) obj;
                    if (null != window) {
                        window.dismiss();
                    }
                    break;
            }
        }
    }
}
