package app.playback;

import app.playback.cache.ProxyMediaPlayer;

public class PlayerFactory {

	/**
	 * Creates different kinds of player based on the source
	 * 
	 * @param path
	 *            source path for cued or local files
	 * @param streaming
	 *            is online file
	 * @return player to play
	 */
	public static SmartisanMediaPlayer create(final String path, final boolean streaming) {
		// Streaming always uses the proxy player. Local ids with a cue record get a CuePlayer; all
		// others get a GaplessPlayer.
		if (streaming) {
			return createStreaming();
		}
		return CuePlayingController.isCued(path) ? createCue(path) : createGapless();
	}

	public static SmartisanMediaPlayer createStreaming() {
		return new ProxyMediaPlayer();
	}

	public static SmartisanMediaPlayer createGapless() {
		return new GaplessPlayer();
	}

	public static SmartisanMediaPlayer createCue(final String path) {
		CuePlayer result = new CuePlayer();
		// init loads the shared controller state and replaces any cue loaded before.
		result.init(path);
		return result;
	}

}
