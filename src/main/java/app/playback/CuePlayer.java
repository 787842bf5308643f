/*
 * Plays one cue track, a segment inside a larger audio file, by translating positions between
 * segment and file through the static cache in CuePlayingController, which init fills. After each
 * setDataSource, the first onPrepared seeks to the segment start instead of reaching the caller's
 * listener. start posts a check as message 99 to the main looper every second. Once the segment
 * position is within a second of its duration, playback pauses and the caller's completion
 * listener fires. pause, reset, release and completePlayback each cancel pending checks.
 */
package app.playback;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

/**
 * Installs itself as the underlying prepared and completion listener and keeps the callers'
 * listeners in its own fields, so both events pass through this class first.
 */
public class CuePlayer extends SmartisanMediaPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

	// Polls the playback position once a second while playing
	public static class PlayHandler extends Handler {
		public CuePlayer owner = null;

		public PlayHandler(Looper looper, CuePlayer owner) {
			super(looper);
			this.owner = owner;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Each check either ends playback or queues the next one, so polling runs until the
			// segment nears its end or the message is removed.
			case 99:
				if (CuePlayer.checkNearEnd(this.owner))
					CuePlayer.complete(this.owner);
				else
					CuePlayer.scheduleCheck(this.owner);
				break;
			}
		}
	}

	public String path = null;
	public PlayHandler handler = null;
	public OnPreparedListener preparedListener;
	public OnCompletionListener completionListener;

	public boolean seekOnPrepare = true;
	public boolean prepared = false;

	public CuePlayer() {
		this.handler = new PlayHandler(Looper.getMainLooper(), this);
		super.setOnPreparedListener(this);
		super.setOnCompletionListener(this);
	}

	public final void scheduleProgressCheck() {
		this.handler.sendEmptyMessageDelayed(99, 1000L);
	}

	public static boolean checkNearEnd(CuePlayer player) {
		return player.isNearEnd();
	}

	public static void complete(CuePlayer player) {
		player.completePlayback();
	}

	public final long cueDuration(String id) {
		return CuePlayingController.getDurationForFile(this.path);
	}

	public final long getCuePosition() {
		// Gives the segment-relative position: with a start of 60000 ms and a file position of
		// 90000 ms this yields 30000, and positions before the start give 0.
		return CuePlayingController.getPositionOffset(super.getCurrentPosition());
	}

	public final long getCueStart() {
		return CuePlayingController.getStartPosition(this.path);
	}

	public final void clearCueState() {
		CuePlayingController.reset();
		this.path = null;
		this.prepared = false;
	}

	public final boolean isNearEnd() {
		if (!this.prepared)
			return false;
		// Anything within 1000 ms on either side of the duration counts: a duration of 240000 and
		// a position of 239200 differ by 800, so this returns true. Before preparation it stays
		// false, so no completion fires early.
		return Math.abs(getCuePosition() - cueDuration(this.path)) <= 1000L;
	}

	public final void completePlayback() {
		this.handler.removeMessages(99);
		pause();
		if (this.completionListener != null)
			this.completionListener.onCompletion(this);
	}

	public static void scheduleCheck(CuePlayer player) {
		player.scheduleProgressCheck();
	}

	@Override
	public String getAbsolutePath(String host, String key) {
		return CuePlayingController.getCuePath(host);
	}

	@Override
	public int getCurrentPosition() {
		long position = getCuePosition();
		return (int) position;
	}

	@Override
	public int getDuration() {
		long duration = CuePlayingController.getDurationForFile(this.path);
		return (int) duration;
	}

	@Override
	public void init(String id) {
		CuePlayingController.load(id);
		this.path = id;
		this.prepared = false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		pause();
		if (this.completionListener != null)
			this.completionListener.onCompletion(mp);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The flag is cleared before seeking so the next onPrepared goes to the caller. Any file
		// position at or before the segment start maps to 0, which seekTo turns back into the
		// start.
		this.prepared = true;
		if (this.seekOnPrepare) {
			this.seekOnPrepare = false;
			seekTo((int) getCuePosition());
		} else {
			this.preparedListener.onPrepared(mp);
		}
	}

	@Override
	public void pause() throws IllegalStateException {
		super.pause();
		this.handler.removeMessages(99);
	}

	@Override
	public void release() {
		this.handler.removeMessages(99);
		// Also clears the shared controller cache, so a later lookup does not reuse this segment.
		clearCueState();
		super.release();
	}

	@Override
	public void reset() {
		this.handler.removeMessages(99);
		super.reset();
	}

	@Override
	public void seekTo(int msec) {
		// msec is segment-relative; it is shifted by the start and clamped to the segment end.
		// With a start of 60000 and a duration of 180000, seekTo(200000) gives 260000, which is
		// clamped to 240000. That ends the segment through the completion listener instead of
		// seeking, and negative values land on the start.
		long duration = cueDuration(this.path);
		long target = CuePlayingController.toAbsolutePosition(msec);
		long end = duration + getCueStart();
		if (target >= end)
			target = end;
		if (target == end) {
			this.handler.removeMessages(99);
			if (this.completionListener != null)
				this.completionListener.onCompletion(this);
		} else {
			super.seekTo((int) target);
		}
	}

	@Override
	public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
		super.setDataSource(context, uri);
		// Re-arms the one-time seek for the next preparation, as every overload below does.
		this.seekOnPrepare = true;
	}

	@Override
	public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException, IllegalArgumentException, SecurityException,
			IllegalStateException {
		super.setDataSource(context, uri, headers);
		this.seekOnPrepare = true;
	}

	@Override
	public void setDataSource(FileDescriptor fd) throws IOException, IllegalArgumentException, IllegalStateException {
		super.setDataSource(fd);
		this.seekOnPrepare = true;
	}

	@Override
	public void setDataSource(FileDescriptor fd, long offset, long length) throws IOException, IllegalArgumentException,
			IllegalStateException {
		super.setDataSource(fd, offset, length);
		this.seekOnPrepare = true;
	}

	@Override
	public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
		super.setDataSource(path);
		this.seekOnPrepare = true;
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
		this.completionListener = listener;
	}

	@Override
	public void setOnPreparedListener(OnPreparedListener listener) {
		this.preparedListener = listener;
	}

	@Override
	public void start() throws IllegalStateException {
		super.start();
		scheduleProgressCheck();
	}
}
