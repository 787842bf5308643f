/*
 * One lyric line with its start and end times in milliseconds; mToTime stays 0 until
 * Lyric.init(String) sets it.
 */
package com.ixderex.music.model;

public class LyricSentence {
	public String mContent = "";
	public long mFromTime;
	public long mToTime;

	public LyricSentence(String content) {
		this(content, 0, 0);
	}
	
	public LyricSentence(String content, long fromtime) {
		this(content, fromtime, 0);
	}
	
	public LyricSentence(String content, long fromtime, long totime) {
		this.mContent = content;
		this.mFromTime = fromtime;
		this.mToTime = totime;
	}

	public String getContent() {
		return mContent;
	}

	public long getFromTime() {
		return mFromTime;
	}

	public long getToTime() {
		return mToTime;
	}

	/**
	 * Takes a boxed Long, so passing null throws on unboxing.
	 */
	public void setToTime(Long toTime) {
		this.mToTime = toTime;
	}
}
