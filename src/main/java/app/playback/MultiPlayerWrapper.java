/*
 * Drives the current player, an optional successor chained for gapless playback, and an effects
 * player alongside them. It also keeps a saved position and a state value that mirrors the media
 * player lifecycle, set through setState. swapPlayer and resetPlayer replace the current player
 * with one built by PlayerFactory. setNextPlayer chains a successor and onTrackWentToNext promotes
 * it.
 */
package app.playback;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Parcel;
import android.os.PowerManager;

import app.music.util.EffectsPlayer;
import app.music.util.Logger;
import app.music.util.MusicUtils2;
import app.music.util.PhoneModelHolder;
import app.music.util.SettingsUtils;
import app.data2.TrackQuery;
import app.playback.cache.ProxyMediaPlayer;

import com.mitara.music.SmartisanApplication;
import com.ixderex.music.cache.CacheManager;

import java.io.IOException;

public class MultiPlayerWrapper {

	public static enum PlayerState {
		IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACKCOMPLETED, ERROR, END
	}

	public EffectsPlayer effectsPlayer;
	/**
	 * A gapless player is current until swapPlayer replaces it.
	 */
	public SmartisanMediaPlayer player = new GaplessPlayer();
	public long position = 0;
	public AudioManager mAudioManager;
	public PlayerState mStates;
	public SmartisanMediaPlayer mNextPlayer;

	public MultiPlayerWrapper() {
		// The partial wake lock keeps the CPU awake during playback.
		this.player.setWakeMode(SmartisanApplication.getApplication(), PowerManager.PARTIAL_WAKE_LOCK);
		setState(PlayerState.IDLE);
		CacheManager.getInstance().init(SmartisanApplication.getApplication(), "YOUR_CACHE_AES_KEY");
		this.effectsPlayer = EffectsPlayer.getInstance();
		mAudioManager = (AudioManager)SmartisanApplication.getApplication().getSystemService(Context.AUDIO_SERVICE);
	}

	public final void swapPlayer(final String path, final boolean isStreaming) {
		SmartisanMediaPlayer newPlayer = PlayerFactory.create(path, isStreaming);
		// Old listeners are detached so events from the outgoing player no longer reach the
		// handlers. The outgoing player is not released here; resetPlayer releases it before
		// calling this method.
		this.player.setOnErrorListener(null);
		this.player.setOnPreparedListener(null);
		this.player.setOnBufferingUpdateListener(null);
		this.player.setOnCompletionListener(null);
		this.player.setOnSeekCompleteListener(null);
		this.player = newPlayer;
		this.player.setWakeMode(SmartisanApplication.getApplication(), PowerManager.PARTIAL_WAKE_LOCK);
	}

	public void setPosition(long position) {
		this.position = position;
	}

	public int getAudioSessionId() {
		return this.player.getAudioSessionId();
	}

	public long getSavedPosition() {
		return this.position;
	}

	public SmartisanMediaPlayer getPlayer() {
		return player;
	}

	public long getPlayerPosition() {
		return this.player.getCurrentPosition();
	}

	public PlayerState getState() {
		return mStates;
	}

	public long getLastPosition() {
		return position;
	}

	public boolean isPreparing() {
		return mStates == PlayerState.PREPARING;
	}

	/**
	 * Every state but IDLE and ERROR counts as active, with END included through default.
	 */
	public boolean isActive() {
		switch (mStates) {
		case IDLE:
		case ERROR:
			return false;
		case INITIALIZED:
		case PREPARING:
		case PREPARED:
		case PAUSED:
		case PLAYBACKCOMPLETED:
		case STARTED:
		case STOPPED:
		default:
			return true;
		}
	}

	public boolean isInPlayback() {
		switch (mStates) {
		case STARTED:
		case PAUSED:
		case PLAYBACKCOMPLETED:
			return true;
		default:
			return false;
		}
	}

	public boolean isPrepared() {
		return mStates == PlayerState.PREPARED;
	}

	/**
	 * Loaded means past initialization, so STOPPED, PLAYBACKCOMPLETED and END all count.
	 */
	public boolean isLoaded() {
		switch (mStates) {
		case IDLE:
		case INITIALIZED:
		case ERROR:
			return false;
		default:
			return true;
		}
	}

	public boolean isStopped() {
		return mStates == PlayerState.STOPPED;
	}

	public void pause() {
		// Progress is saved before pausing so getPosition can fall back to it. The state becomes
		// PAUSED only if both pauses succeed.
		MusicUtils2.setSongProgress(getPlayerPosition());
		try {
			player.pause();
			effectsPlayer.pause();
			setState(PlayerState.PAUSED);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			Logger.error("MediaPlayer ... pause error:" + e.getMessage());
		}
	}

	public long getPosition() {
		long current = this.player.getCurrentPosition();
		// A position of 0 is treated as unknown: a player reporting 0 while progress 45000 is
		// stored yields 45000.
		if (current == 0) {
			return MusicUtils2.getSongProgress();
		}
		return current;
	}

	public void prepare() throws Exception {
		player.prepare();
	}

	public void prepareAsync() throws IOException, IllegalStateException {
		player.prepareAsync();
	}

	public void release() {
		// stop here only clears the saved progress and sets STOPPED; the player release below does
		// the teardown.
		stop();
		this.player.release();
		if (mNextPlayer != null) mNextPlayer.release();
		this.effectsPlayer.release();
		setState(PlayerState.END);
	}

	public void releaseNextPlayer() {
		// Unlinks the successor only when it is a different object from the current player. A
		// failure is only logged, so the successor is still released.
		if (mNextPlayer != null && (mNextPlayer != this.player)) {
			try {
				this.player.setNextMediaPlayer(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (mNextPlayer != null) {
			mNextPlayer.release();
			mNextPlayer = null;
		}
		// The gapless audio setting is switched off every time, even when there was no successor.
		SettingsUtils.setGapless(mAudioManager,false);
	}

	public void reset() {
		// Nothing happens while IDLE or END, so repeated resets and resets after release are
		// skipped.
		if (mStates != PlayerState.IDLE && mStates != PlayerState.END) {
			try {
				player.reset();
				effectsPlayer.pause();
				Logger.info("MediaPlayer ... reset()");
				position = 0;
				setState(PlayerState.IDLE);
			} catch (Exception e) {
				e.printStackTrace();
				Logger.error("reset error  states:" + mStates);
			}
		}
	}

	public void updateStats() {
		effectsPlayer.playRandomEffect(SmartisanApplication.getApplication(), 0);
	}

	public void stop() {
		MusicUtils2.setSongProgress(0L);
		position = 0;
		setState(PlayerState.STOPPED);
	}

	public void onTrackWentToNext() {
		Logger.debug("TRACK_WENT_TO_NEXT ");
		// The finished player is released and the successor takes its place. Clearing mNextPlayer
		// keeps release from freeing the same player twice.
		player.release();
		player = mNextPlayer;
		setState(PlayerState.STARTED);
		mNextPlayer = null;
	}

	public void notifyPlayerType(boolean isMusicPlayer) {
		
		// Returns at once when SettingsUtils reports an SDK above KitKat. The parcel is recycled
		// in finally even if setting the parameter throws.
		if( SettingsUtils.isSdkAboveKitKat() ) {
			return;
		}
		
		Parcel request = Parcel.obtain();
		try {
			if (isMusicPlayer) {
				request.writeString("MusicPlayer");
			} else {
				request.writeString("Normal");
			}
			SettingsUtils.setMediaParameter(player, 1400, request);
		} finally {
			if (request != null) {
				request.recycle();
			}
		}
	}

	public String resolvePath(String host, String key) {
		return this.player.getAbsolutePath(host, key);
	}

	public long getDuration() {
		return this.player.getDuration();
	}

	public void setState(PlayerState state) {
		mStates = state;
		Logger.debug("MultiPlayerWrapper setStates:" + mStates);
	}

	public boolean hasNextFor(MediaPlayer mediaPlayer) {
		// True only for the current player, and only when a successor is set.
		return (this.player == mediaPlayer && mNextPlayer != null);
	}

	public void setNextPlayer(SmartisanMediaPlayer basePlayer) {
		// Any previous successor is released first; passing null just clears the chain.
		releaseNextPlayer();
		if (basePlayer != null) {
			mNextPlayer = basePlayer;
			player.setNextMediaPlayer(mNextPlayer);
			SettingsUtils.setGapless(mAudioManager,true);
		}
	}

	public void startPlayback(boolean isStreaming, long id) {
		try {
			// When the player's position differs from the saved one, only a seek is issued here;
			// start is called only when the two already match.
			if (player.getCurrentPosition() != getPosition()) {
				player.seekTo((int) getPosition());
			} else {
				player.start();
			}
			Logger.info("MediaPlayer ... start()");
			setState(PlayerState.STARTED);
			if (isStreaming) {
				// Only streaming tracks play a random effect, and the track's play time is passed
				// to it.
				long playTime = TrackQuery.getTrackPlayTime(SmartisanApplication.getApplication(), id);
				effectsPlayer.playRandomEffect(SmartisanApplication.getApplication(), playTime);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("MediaPlayer ... start error:" + e.getMessage());
		}
	}

	public void clearStats() {
		effectsPlayer.pause();
	}

	public void resetPlayer(long id, boolean isStreaming) {
		Logger.info("MediaPlayder ... resetMediaPlayer()");
		MusicUtils2.setSongProgress(0L);
		// The old player is released first because swapPlayer only detaches its listeners.
		player.release();
		swapPlayer(String.valueOf(id), isStreaming);
	}

	public long seekPosition(long pos) {
		player.seekTo((int) pos);
		MusicUtils2.setSongProgress(pos);
		return pos;
	}

	public void setVolume(float volume) {
		// Skipped in ERROR and IDLE; in any other state a failure is only logged.
		if (mStates != PlayerState.ERROR && mStates != PlayerState.IDLE) {
			try {
				player.setVolume(volume, volume);
			} catch (Exception e) {
				Logger.error("setVolume mStates error :" + mStates);
			}
		}
	}

	public void setHifi(boolean isHiFi) {
		Logger.info("MediaPlayer ... setHifiState(isHiFi) : " + isHiFi);
		PhoneModelHolder.getPhoneModel().enableHifi(SmartisanApplication.getApplication(), player, isHiFi);
	}

	public boolean isCued(String host) {
		if(player == null) {
			return false;
		}
		// Only a streaming proxy player can report a cached host; every other player reports
		// false.
		if (player instanceof ProxyMediaPlayer) {
			return ((ProxyMediaPlayer)player).isCached(host);
		}
		return false;
	}
}
