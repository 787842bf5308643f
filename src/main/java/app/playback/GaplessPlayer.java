/*
 * Chains playback to a following player. When the platform has setNextMediaPlayer, found by
 * reflection at construction, that call and the completion listener go straight through. Otherwise
 * the next player is stored and started by hand from this player's own completion callback before
 * the caller is told. seekTo clamps into the track's range.
 */
package app.playback;

import android.media.MediaPlayer;
import android.os.SystemClock;

public class GaplessPlayer extends SmartisanMediaPlayer implements MediaPlayer.OnCompletionListener {
	public OnCompletionListener completionListener;
	public MediaPlayer nextPlayer;
	// true when the platform lacks setNextMediaPlayer and the next player is started by hand
	public boolean emulateNext = true;

	public GaplessPlayer() {
		try {
			MediaPlayer.class.getMethod("setNextMediaPlayer", new Class[] { MediaPlayer.class });
			this.emulateNext = false;
		} catch (NoSuchMethodException e) {
			this.emulateNext = true;
			super.setOnCompletionListener(this);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (this.nextPlayer != null) {
			// Blocks the callback's thread for 50 ms before starting the next player.
			SystemClock.sleep(50L);
			this.nextPlayer.start();
		}
		this.completionListener.onCompletion(this);
	}

	@Override
	public void seekTo(int msec) {
		int clamped = msec;
		// Clamps into 0..duration: -20 seeks to 0, and anything past the duration seeks to the
		// duration.
		if (msec <= 0)
			clamped = 0;
		msec = clamped;
		if (clamped >= super.getDuration())
			msec = super.getDuration();
		super.seekTo(msec);
	}

	@Override
	public void setNextMediaPlayer(MediaPlayer next) {
		if (this.emulateNext) {
			this.nextPlayer = next;
		} else {
			try {
				super.setNextMediaPlayer(next);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
		if (this.emulateNext) {
			this.completionListener = listener;
		} else {
			super.setOnCompletionListener(listener);
		}
	}
}
