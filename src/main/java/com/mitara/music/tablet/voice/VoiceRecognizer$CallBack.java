package com.mitara.music.tablet.voice;

public interface VoiceRecognizer$CallBack {
	/**
	 * Receives a voice command as an int code.
	 */
	public void onCommand(int command);
}
