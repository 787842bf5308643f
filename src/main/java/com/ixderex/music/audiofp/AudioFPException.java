/*
 * A checked exception that pairs a numeric error code with its message; the message is also kept
 * in ErrorDescription.
 */
package com.ixderex.music.audiofp;

/**
 * 声音指纹解析错误
 * 
 **/

public class AudioFPException extends Exception {

	/**
	 * 无法读取文件
	 */
	public final static int ERROR_FILE_UNREADABLE = 0x0000001;
	/**
	 * 文件无法找到
	 */
	public final static int ERROR_FILE_NOT_EXIST = ERROR_FILE_UNREADABLE;

	/**
	 * A catch-all code, separate from the file-read code that both file constants share.
	 */
	public final static int ERROR_UNKNOWN = 0x00FF;

	/**
	 * 错误号
	 */
	public int ErrorCode;
	/**
	 * 错误描述
	 */
	public String ErrorDescription;

	public AudioFPException(int code, String message) {
		super(message);
		this.ErrorCode = code;
		this.ErrorDescription = message;
	}
}
