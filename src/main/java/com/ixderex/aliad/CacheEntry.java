/*
 * Describes one cached ad, built either from individual values or from the current row of a
 * database cursor. The getters return the stored fields, and the two enable flags come back as
 * booleans. The picture and audio getters turn a remote URL into a local file path: AdUtil's cache
 * directory, a separator, MD5Util's encoding of the URL and an AdType extension. They return null
 * when the URL is empty. The third-party lists start null and are created by the first add.
 */
package com.ixderex.aliad;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.Keep;

import com.ixderex.utils.MD5Util;
import com.ixderex.utils.TextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Keep
public class CacheEntry {
	public long startTime;
	public long endTime;
	public String datu;
	public String xiaotu;
	public String yinpin;

	// 第三方检测列表
	public List<String> thirdClk;
	public List<String> thirdImp;
	public String dingXiang;
	public String impression;
	public String click;
	public String download;
	public int displayTime;
	public String event;
	public int aid;
	public int enableSkip;
	public int enableClick;
	public String playstart;
	public int atype;
	/**
	 * cid and playTime are set only through their setters; neither constructor assigns them, so
	 * they start at 0.
	 */
	public int cid;
	/**
	 * Filled only by the cursor constructor; entries built from values keep 0.
	 */
	public int _id;
	public int playTime;

	public String url;
	/**
	 * Comes from the ding_xiang_md column or from setDingXiangMD; the value constructor leaves it
	 * null.
	 */
	public String dingXiangMD;

	/**
	 * Duplicates are kept and order is preserved; getThirdClk returns null until this has been
	 * called once.
	 */
	public void addThirdClk(String url) {
		if (thirdClk == null) {
			thirdClk = new ArrayList<String>();
		}

		thirdClk.add(url);
	}

	public void addThirdImp(String url) {
		if (thirdImp == null) {
			thirdImp = new ArrayList<String>();
		}
		thirdImp.add(url);
	}

	public int getId() {
		return _id;
	}

	public int getAid() {
		return aid;
	}

	public String getDatu() {
		return datu;
	}

	public String getXiaotu() {
		return xiaotu;
	}

	public String getDingXiang() {
		return dingXiang;
	}

	public String getDingXiangMD() {
		return dingXiangMD;
	}

	public List<String> getThirdClk() {
		return thirdClk;
	}

	public List<String> getThirdImp() {
		return thirdImp;
	}

	public String getClick() {
		return click;
	}

	public String getImpression() {
		return impression;
	}

	public String getDownload() {
		return download;
	}

	public int getDisplayTime() {
		return displayTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public int getAtype() {
		return atype;
	}

	public int getCid() {
		return cid;
	}

	public String getUrl() {
		return url;
	}

	public String getEvent() {
		return event;
	}

	public String getYinpin() {
		return yinpin;
	}

	/**
	 * True only for exactly 1; 0, 2 or any other stored value gives false.
	 */
	public boolean getEnableSkip() {
		return enableSkip == 1;
	}

	public boolean getEnableClick() {
		return enableClick == 1;
	}

	public String getPlaystart() {
		return playstart;
	}

	public String getSmallPic(Context context) {
		String path = null;

		if (TextUtil.isEmpty(xiaotu)) {
			return path;
		}

		// The cache directory is read from preferences on every call, so a later setCacheDir
		// changes the path returned for the same entry.
		path = new StringBuilder(AdUtil.getCacheDir(context)).append(
				File.separator).append(MD5Util.encode(xiaotu)).append(AdType.PNG).toString();
		
		return path;
	}

	public String getBigPic(Context context) {
		String path = null;

		if (TextUtil.isEmpty(datu)) {
			return path;
		}

		// Uses the same naming as getSmallPic but with the .jpg extension, so a big and a small
		// picture with the same URL still map to different files.
		path = new StringBuilder(AdUtil.getCacheDir(context)).append(
				File.separator).append(MD5Util.encode(datu)).append(AdType.JPG)
				.toString();
		
		return path;
	}

	/**
	 * 函数功能:MP3文件路径
	 * 
	 * @return
	 */
	public String getMp3(Context context) {
		String path = null;

		if (TextUtil.isEmpty(yinpin)) {
			return path;
		}

		path = new StringBuilder(AdUtil.getCacheDir(context)).append(
				File.separator).append(MD5Util.encode(yinpin)).append(AdType.MP3)
				.toString();
		
		return path;
	}

	/**
	 * True only when atype is exactly 9.
	 */
	public boolean isOpeningAd() {
		if (9 == atype)
			return true;
		else
			return false;
	}

	// 创建数据模型
	public CacheEntry(int aid, String dingXiang, String datu, String xiaotu,
			String yinpin, String url, String click, String impression,
			String playstart, String event, String download, long startTime,
			long endTime, int atype, int displayTime, int enableClick,
			int enableSkip) {
		// Leaves _id, dingXiangMD, cid, playTime and both third-party lists at their defaults.
		this.aid = aid;
		this.dingXiang = dingXiang;
		this.datu = datu;
		this.xiaotu = xiaotu;
		this.yinpin = yinpin;
		this.url = url;
		this.click = click;
		this.impression = impression;
		this.playstart = playstart;
		this.event = event;
		this.download = download;
		this.startTime = startTime;
		this.endTime = endTime;
		this.atype = atype;
		this.displayTime = displayTime;
		this.enableClick = enableClick;
		this.enableSkip = enableSkip;
	}

	/**
	 * Reads whichever row the cursor is positioned on, and the column names must match the table.
	 * The third-party lists, cid and playTime are not loaded.
	 */
	public CacheEntry(Cursor cursor) {
		_id = cursor.getInt(cursor.getColumnIndex("_id"));
		aid = cursor.getInt(cursor.getColumnIndex("aid"));
		dingXiang = cursor.getString(cursor
				.getColumnIndex("ding_xiang"));
		dingXiangMD = cursor.getString(cursor
				.getColumnIndex("ding_xiang_md"));
		datu = cursor.getString(cursor.getColumnIndex("datu"));
		xiaotu = cursor
				.getString(cursor.getColumnIndex("xiaotu"));
		yinpin = cursor.getString(cursor.getColumnIndex("yinpin"));
		url = cursor.getString(cursor.getColumnIndex("url"));
		click = cursor.getString(cursor.getColumnIndex("click"));
		impression = cursor.getString(cursor
				.getColumnIndex("impression"));
		playstart = cursor.getString(cursor
				.getColumnIndex("playstart"));
		event = cursor.getString(cursor.getColumnIndex("event"));
		download = cursor.getString(cursor
				.getColumnIndex("download"));
		startTime = cursor.getLong(cursor
				.getColumnIndex("start_time"));
		endTime = cursor.getLong(cursor
				.getColumnIndex("end_time"));
		atype = cursor
				.getInt(cursor.getColumnIndex("atype"));
		displayTime = cursor.getInt(cursor
				.getColumnIndex("display_time"));
		enableClick = cursor.getInt(cursor
				.getColumnIndex("enable_click"));
		enableSkip = cursor.getInt(cursor
				.getColumnIndex("enable_skip"));
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public void setPlayTime(int playTime) {
		this.playTime = playTime;
	}

	public void setDingXiangMD(String dingXiangMD) {
		this.dingXiangMD = dingXiangMD;
	}
}
