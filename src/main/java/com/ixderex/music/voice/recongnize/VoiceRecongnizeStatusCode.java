/*
 * Integer error codes for voice recognition outcomes, covering cancellation, network failures and
 * other errors; each value is distinct.
 */
package com.ixderex.music.voice.recongnize;

public class VoiceRecongnizeStatusCode {
	public static final int ERROR_PID = 9;
	public static final int ERROR_CANCEL = 0;
	public static final int ERROR_NETWORK_DISCONNECT = -1;
	public static final int ERROR_NETWORK_INTERNAL = 1;
	public static final int ERROR_NETWORK_TIMEOUT = 2;
	public static final int ERROR_OTHER = 10;
}
