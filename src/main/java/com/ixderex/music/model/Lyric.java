/*
 * Parses LRC-style lyric text into time-stamped sentences, sorts them by start time, and serves
 * them by index. Text comes from a file through init(File), or directly through init(String) or
 * the content constructor. Every path runs parseLine on each trimmed line, then sorts the
 * sentences and ends each one just before the next begins. A weakly held ParserHandler gets
 * onInit, onError and onComplete, and with no live handler neither init parses anything. An offset
 * tag sets mOverallOffset or mOffset, and adjustTime sets mOffset relative to mOverallOffset.
 */
package com.ixderex.music.model;

import com.ixderex.utils.LogUtil;
import com.ixderex.utils.TextUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Lyric {

	/**
	 * Callbacks for a parse: init(String) calls onInit before reading and calls onError with
	 * ERROR_PARSE_FAIL when no sentence results, and init(File) calls onComplete at the end; the
	 * boolean results are not read here.
	 */
	public interface ParserHandler {
		public static final int ERROR_PARSE_FAIL = 1;
		public static final int ERROR_PATH_INVALID = 2;

		boolean onInit();

		boolean onError(int errorType);

		boolean onComplete(Lyric lyric);
	}
	

	public static final String TAG = "Lyric";
	/**
	 * Captures the text inside each pair of square brackets, without the brackets and
	 * non-greedily, so "[00:01.00][00:05.00]Hi" yields "00:01.00" and then "00:05.00".
	 */
	public static final java.util.regex.Pattern pattern = java.util.regex.Pattern.compile("(?<=\\[).*?(?=\\])");

	/**
	 * Tag keys are compared case-insensitively; parseTime returns -1 for ar, ti, al and by, and
	 * reads offset into mOverallOffset.
	 */
	public static final String OFFSET = "offset";
	public static final String AR = "ar";
	public static final String TI = "ti";
	public static final String AL = "al";
	public static final String BY = "by";

	public long mAudioId = -1;
	public File mLyricFile;
	public String mLyricFilePath;
	/**
	 * Set by parseTime from an offset tag only while it is still 0; adjustTime adds its delta to
	 * this value.
	 */
	public int mOverallOffset = 0;
	/**
	 * Value returned by getOffset; it is set from an offset tag on a line with no text in
	 * parseLine, or by adjustTime.
	 */
	public int mOffset = 0;
	/**
	 * Starts at -1, which isFirst counts as the first position; no code in this class assigns it.
	 */
	public int mCurrentIndex = -1;
	public boolean initDone = false;
	/**
	 * init(String) multiplies this by 1000 against millisecond times: the last sentence ends at
	 * mDuration * 1000 + 1000, so 200 gives 201000, or at Long.MAX_VALUE while it is 0.
	 */
	public long mDuration;
	
	/**
	 * Held weakly, so once the handler is collected both init methods return without parsing or
	 * calling back.
	 */
	public WeakReference<ParserHandler> mParserHandler;
	public ArrayList<LyricSentence> mSentences = new ArrayList<LyricSentence>();

	/**
	 * mDuration is still 0 here, so on success the last sentence ends at Long.MAX_VALUE; initDone
	 * is set even when parsing failed.
	 */
	public Lyric(String content, WeakReference<ParserHandler> parserHandler) {
		this.mParserHandler = parserHandler;
		init(content);
		initDone = true;
	}

	public Lyric(WeakReference<ParserHandler> parserHandler) {
		this.mParserHandler = parserHandler;
	}
	
	/**
	 * Consecutive tags share the text that follows them, and text before the next tag closes the
	 * earlier group, so "[00:01.00][00:05.00]Hi[00:09.00]Bye" adds Hi at 1000 and 5000 and Bye at
	 * 9000. Tags that parseTime rejects add nothing.
	 */
	private void parseLine(String line) {
		if (line.equals(""))
			return;
		Matcher matcher = pattern.matcher(line);
		int lastIndex = -1;
		int lastLen = -1;
		List<String> lstTime = new ArrayList<String>();
		while (matcher.find()) {
			String curGroup = matcher.group();
			int curIndex = line.indexOf("[" + curGroup + "]");
			if (lastIndex != -1) {
				// [xx:xx.xx]前面有文字的情况：[xx:xx.xx],[xx:xx.xx]...文字
				// 同一行有两句歌词，此处将每次截取的部分为一条歌词。
				// 就是其中的一段时间内所有的句子内容为一条记录
				if (curIndex - lastIndex > lastLen + 2) {
					// Text starts two characters past the previous tag's contents, skipping its
					// brackets: "[00:05.00]" at index 10 has lastLen 8, so the text begins at 20.
					String tmp = line.substring(lastIndex + lastLen + 2, curIndex);
					for (String time : lstTime) {
						long t = parseTime(time);
						if (t != -1) {//filter the other string the time format stands for
							mSentences.add(new LyricSentence(tmp, t));
						}
					}
					// 清空
					lstTime.clear();
				}
			}
			lstTime.add(curGroup);
			lastIndex = curIndex;
			lastLen = curGroup.length();
		}

		// A line with no bracketed tag is ignored.
		if (lstTime.isEmpty()) {
			return;
		}

		// 处理最后一个标签后面的内容
		try {
			// Clamped so that substring cannot start past the end of the line.
			int pos = lastIndex + lastLen + 2;
			if(pos > line.length()) {
				pos = line.length();
			}
			String content = line.substring(pos);

			// While mOverallOffset is 0, a line whose tags carry no text is read only for an
			// offset tag: "[offset:500]" sets mOffset to 500, and a bare "[00:10.00]" adds no
			// sentence. Once mOverallOffset is nonzero, the else branch adds empty sentences
			// instead.
			if (content.equals("") && mOverallOffset == 0) {
				for (String time : lstTime) {
					// parseInt inside parseOffset throws on a value such as "[offset:abc]", and
					// the empty catch below then ends the line with nothing more added.
					int result = parseOffset(time);
					if (result != Integer.MAX_VALUE) {
						setOffset(result);
						break;
					}
				}
			} else {
				for (String time : lstTime) {
					long t = parseTime(time);
					if (t != -1) {
						mSentences.add(new LyricSentence(content, t));
					}
				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Returns Integer.MAX_VALUE unless the tag has exactly two colon-separated parts headed by
	 * offset, so that value cannot serve as a real offset.
	 */
	private int parseOffset(String str) {
		String[] times = str.split("\\:");
		if (times.length != 2)
			return Integer.MAX_VALUE;
		if (times[0].equalsIgnoreCase(OFFSET)) {
			int offset = Integer.parseInt(times[1]);
			LogUtil.d(TAG, "整体的偏移量：" + offset);
			return offset;
		}
		return Integer.MAX_VALUE;
	}

	// 分解时间 mm:ss|mm:ss.xx
	private long parseTime(String str) {
		// Splits on colons and dots, so "01:02.30" gives three parts and "offset:500" gives two;
		// any other count, an unparsable part or an out-of-range part ends at return -1.
		String[] times = str.split("\\:|\\.");
		if (times.length < 2)
			return -1;

		if (times.length == 2) {
			try {
				// An offset is recorded only while mOverallOffset is 0. A later offset tag falls
				// to the else branch, where parseInt("offset") throws and -1 is returned.
				if (mOverallOffset == 0 && times[0].equalsIgnoreCase(OFFSET)) {
					int offset = Integer.parseInt(times[1]);
					mOverallOffset = offset;
					LogUtil.d(TAG, "++++the offset is：" + mOverallOffset);
					return -1;
				} else if (times[0].equalsIgnoreCase(AR)) {
				} else if (times[0].equalsIgnoreCase(TI)) {
				} else if (times[0].equalsIgnoreCase(AL)) {
				} else if (times[0].equalsIgnoreCase(BY)) {
				} else {
					int minute = Integer.parseInt(times[0]);
					int second = Integer.parseInt(times[1]);
					if (minute < 0 || second < 0 || second >= 60) {
						throw new RuntimeException("数字不合法!");
					}
					// Whole seconds only: "01:02" gives (60 + 2) * 1000 = 62000.
					return (minute * 60 + second) * 1000L;
				}
			} catch (Exception e) {
			}
		} else if (times.length == 3) {
			try {
				int pre = Integer.parseInt(times[0]);
				int middle = Integer.parseInt(times[1]);
				int tail = Integer.parseInt(times[2]);
				if (pre < 0 || middle < 0 || middle >= 60 || tail < 0 || tail > 999) {
					throw new RuntimeException("数字不合法!");
				}
				// A fraction of fewer than three digits counts as centiseconds, so "01:02.30" gives
				// 62300. Three digits count as milliseconds, so "01:02.250" gives 62250.
				return (pre * 60 + middle) * 1000L + (times[2].length() < 3 ? tail*10 : tail);
			} catch (Exception e) {
			}
		}
		return -1;
	}

	public int getLines() {
		return mSentences.size();
	}

	public String getSentenceContent(int index) {
		LyricSentence s = getSentence(index);
		return (s != null ? s.getContent() : "");
	}

	/**
	 * Returns null for a negative index or when there are no sentences. An index past the end is
	 * clamped to the last sentence, so with 3 sentences index 7 gives the third.
	 */
	public LyricSentence getSentence(int index) {
		if (index < 0 || mSentences == null || mSentences.isEmpty())
			return null;
		return index >= mSentences.size() ? mSentences.get(mSentences.size() - 1) : mSentences.get(index);
	}

	/**
	 * Without a live handler this returns at once and does not call onComplete. Otherwise it reads
	 * the whole file as UTF-8, rejoins the lines with newlines and hands the text to init(String).
	 */
	public void init(File lyricFile) {
		if (mParserHandler == null)
			return;

		final ParserHandler parserHandler = mParserHandler.get();
		if (parserHandler == null)
			return;

		mLyricFile = lyricFile;
		Lyric lyric = null;
		BufferedReader buffer = null;
		try {
			buffer = new BufferedReader(new InputStreamReader(
					new FileInputStream(lyricFile), "UTF-8"));
			String line;
			StringBuilder sb = new StringBuilder();
			while ((line = buffer.readLine()) != null) {
				sb.append(new String(line.getBytes(), "UTF-8"));
				sb.append("\n");
			}
			init(sb.toString());
			initDone = true;
			// This runs even when init(String) found no sentences and called onError, so
			// onComplete can follow onError and still receive this; lyric stays null only when
			// reading threw.
			lyric = this;
		} catch (Exception e) {
			LogUtil.d(TAG, e.toString());
		} finally {
			try {
				buffer.close();
			} catch (Exception e2) {
				LogUtil.d(TAG, e2.toString());
			}

			try {
				buffer.close();
			} catch (Exception e2) {
				LogUtil.d(TAG, e2.toString());
			}
		}

		// lyric stays null when the file could not be read
		parserHandler.onComplete(lyric);
	}
	
	/**
	 * Appends to mSentences instead of replacing them, so a second call adds to the first call's
	 * sentences. Empty content returns before onInit, with no callback.
	 */
	public void init(String content) {
		if (TextUtil.isEmpty(content)) {
			return;
		}

		if (mParserHandler == null) {
			LogUtil.i(TAG, "ParserLyric mParserHandler is null");
			return;
		} else {
			final ParserHandler parserHandler = mParserHandler.get();
			if (parserHandler != null) {
				LogUtil.i(TAG, "ParserLyric onInit");
				parserHandler.onInit();

				try {
					String line;
					BufferedReader buffer = null;
					try {
						buffer = new BufferedReader(new StringReader(content));
					} catch (java.lang.OutOfMemoryError e) {
						LogUtil.d(TAG, "OutOfMemoryError Lyric Content Length : " + content.length());
						LogUtil.e(TAG, "OutOfMemoryError : " + e.getMessage());
						return;
					}
					while ((line = buffer.readLine()) != null) {
						// Trimming lets parseLine treat a line of spaces as empty.
						line = line.trim();
						parseLine(line);
					}
					buffer.close();

					// Collections.sort is stable, so sentences with equal start times keep their
					// parse order.
					Collections.sort(mSentences, new Comparator<LyricSentence>() {
						public int compare(LyricSentence o1, LyricSentence o2) {
							return (int) (o1.getFromTime() - o2.getFromTime());
						}
					});
					
					if(mSentences.size() == 0) {
						// This is the only error path that calls back, and it passes ERROR_PARSE_FAIL.
						parserHandler.onError(ParserHandler.ERROR_PARSE_FAIL);
						return;
					}

					final int count = mSentences.size();
					// Each sentence ends 1 ms before the next one starts: starts of 1000 and 5000
					// give the first an end of 4999.
					for (int i = 0; i < count; i++) {
						LyricSentence next = (i + 1 < count ? mSentences.get(i + 1) : null);
						LyricSentence cur = mSentences.get(i);
						if (next != null) {
							cur.setToTime(next.getFromTime() - 1);
						}
					}

					mSentences.get(mSentences.size() - 1).setToTime(mDuration == 0 ? Long.MAX_VALUE : mDuration * 1000 + 1000);

				} catch (Exception e) {
					LogUtil.d(TAG, e.toString());
					return;
				}
			} else {
				LogUtil.i(TAG, "ParserLyric parserHandler is null");
				return;
			}
		}
	}

	/**
	 * Does nothing when there is exactly one sentence. The change is not cumulative: two calls
	 * with delta 100 and mOverallOffset 0 leave mOffset at 100, not 200.
	 */
	public void adjustTime(int delta) {
		if (mSentences.size() == 1)
			return;

		setOffset(mOverallOffset + delta);
	}

	/**
	 * mSentences becomes null only if it held sentences. After that, getLines, isFirst and isLast
	 * would throw, while getSentence and getMaxSentence check for null.
	 */
	public void clear() {
		mLyricFile = null;
		mLyricFilePath = null;
		mParserHandler = null;

		if (mSentences != null && !mSentences.isEmpty()) {
			mSentences.clear();
			mSentences = null;
		}
	}

	public int getCurIndex() {
		return mCurrentIndex;
	}

	/**
	 * True when there are no sentences or before the first one, since mCurrentIndex starts at -1.
	 */
	public boolean isFirst() {
		return mSentences.size() == 0 || mCurrentIndex <= 0;
	}

	/**
	 * True when there are no sentences or when mCurrentIndex is the last index, such as 4 of 5.
	 */
	public boolean isLast() {
		return mSentences.size() == 0 || mCurrentIndex + 1 >= mSentences.size();
	}

	public File getLyricFile() {
		return mLyricFile;
	}

	public String getLyricPath() {
		return mLyricFilePath;
	}

	public boolean isInitDone() {
		return initDone;
	}

	public long getAudioId() {
		return mAudioId;
	}

	public void setLyricPath(String path) {
		mLyricFilePath = path;
	}

	public int getOffset() {
		return mOffset;
	}

	public void setOffset(int offset) {
		mOffset = offset;
	}

	public ArrayList<LyricSentence> getTotalSentences() {
		return mSentences;
	}
	
	/**
	 * Returns -1 when there are no sentences; otherwise i counts every sentence visited, so the
	 * result equals the sentence count.
	 */
	public int getMaxSentence() {
		if (mSentences == null || mSentences.isEmpty())
			return -1;

		String max = mSentences.get(0).getContent();
		
		int i = 0;
		for (LyricSentence t : mSentences) {
			String c = t.getContent();
			int len = c.length();
			if (len > max.length()) {
				max = c;
			}
			i++;
		}
		return i;
	}
}
