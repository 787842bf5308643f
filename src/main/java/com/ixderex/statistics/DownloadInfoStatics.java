/*
 * Builds a download report with package type 2 from a song, its stream URL, the file size and
 * error codes, then finishes it in the constructor. Besides the song and singer ids, it records
 * whether the current user is VIP, the fromtag value cut from the URL, the URL as hex text and the
 * last CDN IP from SdkPreferences.
 */
package com.ixderex.statistics;

import com.ixderex.music.SDKEngine;
import com.ixderex.music.model.Music;
import com.ixderex.music.model.User;
import com.ixderex.statistics.cdn.SdkPreferences;
import com.ixderex.utils.TextUtil;

public class DownloadInfoStatics extends StaticsXmlBuilder {
	
    public final String reportTypeKey = "reportType";
    public final String Key_cdn = "cdn";
    public final String Key_cdnip = "cdnip";
    public final String songIdKey = "songid";
    public final String singerIdKey = "singerid";
    public final String songTypeKey = "songtype";
    public final String timeKey = "time";
    public final String qualityKey = "quality";
    public final String highKey = "high";
    public final String vipKey = "vip";
    public final String errKey = "err";
    public final String errCodeKey = "errcode";
    public final String fromKey = "from";
    public final String fromTagKey = "fromtag";
    public final String urlKey = "url";
    public final String speedKey = "speed";
    public final String sizeKey = "size";
    public final String streamUrlKey = "streamurl";
    public final String fUrlKey = "fURL";
    public final String writeErr2Key = "writeErr2";
    public final String vipLevelKey = "vip_level";

    public final String vidKey = "vid";

	/**
	 * A null songInfo throws NullPointerException at once, because its fields are read first.
	 */
	public DownloadInfoStatics(Music songInfo, String url, long fileSize, int errStatic, int errCodeStatic) {
		super(2);
		
		addValue(reportTypeKey,2L);

		addValue(songIdKey, songInfo.mId);
		addValue(singerIdKey, songInfo.mArtistId);
		User user = SDKEngine.getInstance().getUser();
		addValue(vipKey, (user != null && user.isVip()) ? 1 : 0);
		
		if (url != null) {
			               	// Uses the last "fromtag=" occurrence and keeps its value up to the
			               	// next '&', so "a?fromtag=46&k=1" yields "46". A match at index 0 is
			               	// ignored, and no fromtag key is written when the tag is absent.
			               	int iIndex = url.lastIndexOf("fromtag=");
			               	if (iIndex > 0) {
			               		String fromTag = url.substring(iIndex + "fromtag=".length());
			               			int endIndex = fromTag.indexOf("&");
			               			if (endIndex != -1) {
			               			    fromTag = fromTag.substring(0, endIndex);
			               			}		
			               			addValue(fromTagKey, fromTag);
			               		}
			                }

		// A null or empty URL is recorded as an empty string.
		addValue(streamUrlKey, toHexString(url));
		addValue(Key_cdnip, SdkPreferences.getInstance().getLastCdnIp());

		addValue(sizeKey,fileSize);
		addValue(errKey, errStatic);
		addValue(errCodeKey,errCodeStatic);
		
		StatisticsLog.logDebug("report-download", getStringBuffer().toString());
		EndBuildXml(true);
	}

	/**
	 * Hex-encodes the URL bytes in the platform default charset without compressing them, two
	 * lowercase digits per byte, so "ab" becomes "6162". Any exception or empty result returns "".
	 */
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
    			StatisticsLog.logDebug("DownloadInfoStatics", "压缩后的：" + xmlBodyHex);
    		} catch (Exception e) {
    			e.printStackTrace();
    			StatisticsLog.logError("DownloadInfoStatics", e.toString());
    			return "";
    		}
    		
    		if (TextUtil.isEmpty(xmlBodyHex))
    			return "";
    		
    		return xmlBodyHex;
	}
}
