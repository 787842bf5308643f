package com.ixderex.music.audiofp;

/**
 * 声音指纹对音频md5信息
 * 
 *
 */
public class AudioFPMD5 {

	/**
	 * md5_bgn -音频指纹取音频开始的md5字段
	 */
	public long beginmd5;
	/**
	 * md5_end-音频指纹取音频结束的md5字段
	 */
	public long endmd5;

}
