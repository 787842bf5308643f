/*
 * Wraps a StreamPlayer with a playlist, a current song and a play mode so that songs advance by
 * themselves. The constructor installs two callbacks on the player. When a song ends, the
 * completion callback first notifies the outside listener, then picks the next song by the mode
 * stored in preferences and asks the player to prepare it. When the player reports the song it
 * resolved, that song becomes mSong and the list listener is told. A prepare call must come before
 * next or prev, which throw on an empty list, and the playback controls pass straight through to
 * the player.
 */
package com.ixderex.music.player;

import android.content.Context;

import com.ixderex.music.helper.PreferencesHelper;
import com.ixderex.music.model.Music;
import com.ixderex.utils.CollectionUtil;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 播放流列表类
 *
 */
public class StreamListPlayer {

	public static interface OnListPrepareListener {
		public void onPrepare(Music song);
	}

	public static final String TAG = "StreamListPlayer";

	/**
	 * The mode is saved in preferences under LIST_PLAY_MODE, not in a field, so it outlives this
	 * instance.
	 */
	public static final int PLAY_MODE_SINGLE = 1; // 单曲循环
	public static final int PLAY_MODE_LIST = 2; // 列表循环
	public static final int PLAY_MODE_RANDOM = 3; // 随机播放

	public static final String LIST_PLAY_MODE = "list_play_mode";
	public static final String DEFAULT_LISTEN_BITRATE = "MP3-128K-FTD";// 默认播放码率

	public List<Music> mSongs;
	public Music mSong;

	/**
	 * A fixed seed means every new instance draws the same sequence of random picks.
	 */
	public final Random mRandom = new Random(19830901L);

	/**
	 * Set by prepare and reused by next, prev and automatic advance; null until prepare runs.
	 */
	public String mBitrate;

	public Context mContext;
	public StreamPlayer mStreamPlayer;
	/**
	 * Outside listener that still gets each completion event, called before the list advances.
	 */
	public StreamPlayer.OnCompletionListener mCompletionListener;
	public OnListPrepareListener mListPrepareListener;

	public class OnCompletionListener implements
			StreamPlayer.OnCompletionListener {

		private OnCompletionListener() {
		}

		@Override
		public void onCompletion() {
			LogUtil.d(TAG, "onCompletion");
			if (mCompletionListener != null) {
				mCompletionListener.onCompletion();
			}

			// With no list, a finished song just stops and nothing new is prepared.
			if (!CollectionUtil.isEmpty(mSongs)) {
				switch (getPlayMode()) {
				// Single loop leaves mSong unchanged, so the same song is prepared again below.
				case PLAY_MODE_SINGLE:
					LogUtil.d(TAG, "PLAY_MODE_SINGLE");
					break;

				case PLAY_MODE_RANDOM:
					LogUtil.d(TAG, "PLAY_MODE_RANDOM");
					mSong = mSongs.get(randomIndex(mSongs, mSong));
					break;

				case PLAY_MODE_LIST:
				default:
					LogUtil.d(TAG, "PLAY_MODE_LIST");
					mSong = mSongs.get(nextIndex(mSongs, mSong));
					break;
				}

				if (mSong != null) {
					// mId must parse as a long, or parseLong throws NumberFormatException.
					mStreamPlayer.prepare(Long.parseLong(mSong.mId), mBitrate);
				}
			}
		}

	}

	public class OnMusicListener implements StreamPlayer.OnMusicListener {

		@Override
		public void onGetMusic(Music song) {
			mSong = song;

			if (mListPrepareListener != null) {
				mListPrepareListener.onPrepare(mSong);
			}
		}
	}

	public StreamListPlayer(Context context, StreamPlayer streamPlayer) {
		mContext = context;
		mStreamPlayer = streamPlayer;

		// 注册回调
		mCompletionListener = mStreamPlayer.getOnCompletionListener();
		mStreamPlayer.setOnCompletionListener(new OnCompletionListener());
		mStreamPlayer.setOnMusicListener(new OnMusicListener());
	}

	/**
	 * 添加歌曲到播放列表.
	 *
	 * @param songs
	 */
	public void addList(List<Music> songs) {
		// Throws only when the current list and the new songs are both empty.
		if (CollectionUtil.isEmpty(mSongs) && CollectionUtil.isEmpty(songs)) {
			throw new IllegalArgumentException("the songs is null");
		}

		if (mSongs == null) {
			mSongs = new ArrayList<Music>();
		}
		// After prepare, mSongs is the caller's own list, so this appends to that list.
		mSongs.addAll(songs);
	}

	/**
	 * 获取缓存进度.
	 */
	public long downloadProgress() {
		return mStreamPlayer.downloadProgress();
	}

	/**
	 * 获取当前歌曲总时长.
	 */
	public int duration() {
		return mStreamPlayer.duration();
	}

	/**
	 * 获取当前列表循环模式.
	 */
	public int getPlayMode() {
		int playMode = PreferencesHelper.getPreferences(mContext).getInt(
				LIST_PLAY_MODE);
		// Any stored value of zero or below falls back to list loop; values outside the three
		// modes are handled like list loop by onCompletion, next and prev.
		if (playMode <= 0) {
			playMode = PLAY_MODE_LIST;
		}
		return playMode;
	}

	/**
	 * 获取当前播放或准备播放的歌曲.
	 */
	public Music getSong() {
		return mSong;
	}

	/**
	 * 是否正在播放.
	 */
	public boolean isPlaying() {
		return mStreamPlayer.isPlaying();
	}

	private int indexOf(List<Music> songs, Music currentSong) {
		// Matches by mId and skips entries with null or empty ids; the result is -1 when the list
		// is empty, currentSong is null or no id matches.
		int index = -1;
		if (!CollectionUtil.isEmpty(songs) && currentSong != null) {
			int count = songs.size();
			String songID = null;
			Music song = null;
			for (int i = 0; i < count; i++) {
				song = songs.get(i);
				if (song != null && !TextUtil.isEmpty(song.mId)) {
					songID = song.mId;
					if (songID.equals(currentSong.mId)) {
						index = i;
						break;
					}
				}
			}
		}
		return index;
	}

	private int nextIndex(List<Music> songs, Music currentSong) {
		int index = indexOf(songs, currentSong) + 1;
		// Wraps past the end: with 5 songs and the current one at 4, index 5 becomes 0. A song not
		// in the list gives -1 + 1 = 0.
		if (index >= mSongs.size()) {
			index = 0;
		}

		return index;
	}

	private int prevIndex(List<Music> songs, Music currentSong) {
		int index = indexOf(songs, currentSong) - 1;
		if (index < 0) {
			// Wraps before the start: the current song at 0 gives -1, which becomes the last
			// index. A missing song gives -2, which also becomes the last index.
			index = mSongs.size() - 1;
		}

		return index;
	}

	private int randomIndex(List<Music> songs, Music currentSong) {
		int count = songs.size();
		int indexOfSongs = 0;
		int index = indexOf(songs, currentSong);

		// 随机选取一首不同于当前的歌曲，列表只有一首时直接返回
		while (true) {
			indexOfSongs = mRandom.nextInt(count);
			// Draws again until the pick differs from the current index. With one song the first
			// draw (0) is kept. When the current song is not in the list (index -1), the first
			// draw is accepted.
			if (count <= 1 || !(index == indexOfSongs)) {
				break;
			}
		}

		return indexOfSongs;
	}

	/**
	 * 播放下一首.
	 */
	public void next() {
		LogUtil.d(TAG, "next");
		if (CollectionUtil.isEmpty(mSongs)) {
			throw new IllegalArgumentException("StreamListPlayer songs is null");
		}

		int index;
		// Single loop is treated like list loop here, so a manual skip moves on instead of
		// repeating the song.
		if (getPlayMode() != PLAY_MODE_RANDOM) {
			index = nextIndex(mSongs, mSong);
		} else {
			index = randomIndex(mSongs, mSong);
		}

		mSong = mSongs.get(index);
		mStreamPlayer.prepare(Long.parseLong(mSong.mId), mBitrate);
	}

	/**
	 * 暂停播放.
	 */
	public void pause() {
		mStreamPlayer.pause();
	}

	/**
	 * 当前播放位置.
	 */
	public int position() {
		return mStreamPlayer.position();
	}

	/**
	 * 设置播放列表，默认128K码率.
	 *
	 * @param songs
	 * @param currentSong
	 */
	public void prepare(List<Music> songs, Music currentSong) {
		prepare(songs, currentSong, DEFAULT_LISTEN_BITRATE);
	}

	/**
	 * 设置播放列表.
	 *
	 * @param songs
	 * @param currentSong
	 * @param bitrate
	 *            码率
	 */
	public void prepare(List<Music> songs, Music currentSong, String bitrate) {
		if (CollectionUtil.isEmpty(songs)) {
			throw new IllegalArgumentException("the songs is null");
		}

		if (currentSong == null || TextUtil.isEmpty(currentSong.mId)) {
			throw new IllegalArgumentException("the song is null");
		}

		// The list is kept by reference, not copied.
		mSongs = songs;
		mSong = currentSong;
		mBitrate = bitrate;
		// A non-numeric id throws NumberFormatException after the fields above are already
		// updated.
		mStreamPlayer.prepare(Long.parseLong(currentSong.mId), mBitrate);
	}

	/**
	 * 设置播放列表，默认128K码率.
	 *
	 * @param songs
	 * @param songID
	 */
	public void prepare(List<Music> songs, String songID) {
        prepare(songs,songID, DEFAULT_LISTEN_BITRATE);
	}

	/**
	 * 设置播放列表.
	 *
	 * @param songs
	 * @param songID
	 * @param bitrate
	 *            码率
	 */
	public void prepare(List<Music> songs, String songID, String bitrate) {
		if (CollectionUtil.isEmpty(songs)) {
			throw new IllegalArgumentException("the songs is null");
		}

		if (TextUtil.isEmpty(songID)) {
			throw new IllegalArgumentException("the song is null");
		}

		// If no entry has this id, nothing is prepared and the earlier state stays.
		for (Music song : songs) {
			if (songID.equals(song.mId)) {
				prepare(songs, song, bitrate);
				break;
			}
		}

	}

	/**
	 * 播放上一首.
	 */
	public void prev() {
		LogUtil.d(TAG, "prev");
		if (CollectionUtil.isEmpty(mSongs)) {
			throw new IllegalArgumentException("StreamListPlayer songs is null");
		}

		int index;
		if (getPlayMode() != PLAY_MODE_RANDOM) {
			index = prevIndex(mSongs, mSong);
		} else {
			index = randomIndex(mSongs, mSong);
		}

		mSong = mSongs.get(index);
		mStreamPlayer.prepare(Long.parseLong(mSong.mId), mBitrate);
	}

	/**
	 * 释放播放器资源.
	 */
	public void release() {
		// After release, next and prev throw until prepare sets a list again.
		mSong = null;
		mSongs = null;
		mStreamPlayer.release();
	}

	public void setOnCompletionListener(
			StreamPlayer.OnCompletionListener listener) {
		// Replaces the listener captured in the constructor.
		mCompletionListener = listener;
	}

	public void setOnListPrepareListener(OnListPrepareListener listener) {
		mListPrepareListener = listener;
	}

	/**
	 * 设置列表循环模式.
	 *
	 * @param playMode
	 */
	public void setPlayMode(int playMode) {
		// Takes effect at the next completion or skip, because getPlayMode reads preferences each
		// time.
		PreferencesHelper.getPreferences(mContext).setInt(LIST_PLAY_MODE,
				playMode);
	}

	/**
	 * 开始播放.
	 */
	public void start() {
		mStreamPlayer.start();
	}

	/**
	 * 停止播放.
	 */
	public void stop() {
		mStreamPlayer.stop();
	}
}
