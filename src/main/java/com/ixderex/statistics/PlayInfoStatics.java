/*
 * Builds a play report with package type 1 from a song, play time, source, stream URL and error
 * codes, then finishes it in the constructor. Song and singer ids are held in fields and added
 * only when the record is finished, in both EndBuildXml and EndBuildXmlNotPush. Setters called
 * before finishing therefore decide which ids are written.
 */
package com.ixderex.statistics;

import com.ixderex.music.model.Music;
import com.ixderex.statistics.cdn.SdkPreferences;
import com.ixderex.utils.TextUtil;

public class PlayInfoStatics extends StaticsXmlBuilder {

	public static final String TAG = "PlayInfoStatics";

	public String songId = "";
	public String singerId = "";

	/**
	 * A null songInfo throws NullPointerException, because its ids are read first.
	 */
	public PlayInfoStatics(Music songInfo, long time, int from, String url, int errStatic, int errCodeStatic) {
		super(1);

		setSongID(songInfo.mId);
		setSingerId(songInfo.mArtistId);

		addValue("reportType", 1L);
		addValue("from", from);
		addValue("time", time);
		// Uses the same hex conversion as the download report, so a null or empty URL becomes "".
		addValue("streamurl", toHexString(url));
		addValue("cdnip", SdkPreferences.getInstance().getLastCdnIp());
		addValue("err", errStatic);
		addValue("errcode",errCodeStatic);

		StatisticsLog.logDebug("FROM_TAG", "from in PlayInfoStatics = " + from);
		
		EndBuildXml(true);
	}

	@Override
	public void EndBuildXml(final boolean backgroundRun) {
		// Added here rather than in the constructor, so the latest values from setSongID and
		// setSingerId are used.
		addValue("songid", songId);
		addValue("singerid", singerId);

		super.EndBuildXml(backgroundRun);
		
		// Logged after the parent call, so the output includes the ids added above.
		StatisticsLog.logInfo(TAG, "PlayReporter EndBuildXml():" + getStringBuffer().toString());
	}
	
	@Override
	public void EndBuildXmlNotPush() {
		addValue("songid", songId);
		addValue("singerid", singerId);
		
		super.EndBuildXmlNotPush();
	}


	public void setSingerId(String singerId) {
		this.singerId = singerId;
	}

	public void setSongID(String songID) {
		songId = songID;
	}

	public String toHexString(String urlNoTag) {
		
		if (TextUtil.isEmpty(urlNoTag))
			return "";
		
		urlNoTag = "" + urlNoTag;
		byte[] xmlsrcbuffer = urlNoTag.getBytes();
		if (xmlsrcbuffer == null || xmlsrcbuffer.length == 0)
			return "";
		String xmlBodyHex = "";
		try {
			xmlBodyHex = GzipHelper.toHexString(xmlsrcbuffer);
			StatisticsLog.logDebug(TAG, "压缩后的：" + xmlBodyHex);
		} catch (Exception e) {
			e.printStackTrace();
			StatisticsLog.logError(TAG, e.toString());
			return "";
		}
		
		if (TextUtil.isEmpty(xmlBodyHex))
			return "";
		
		return xmlBodyHex;
	}
}
