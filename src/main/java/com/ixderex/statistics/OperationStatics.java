/*
 * Builds operation reports of a given package type, either from a single count or from a song, and
 * finishes each in the constructor. It also maps bitrate names to kbps.
 */
package com.ixderex.statistics;

import com.ixderex.music.model.Music;

public class OperationStatics extends StaticsXmlBuilder {
	public long startTime = -1; 
	public long endTime = -1;

	public OperationStatics(int reportType, long count) {
		super(reportType);
		addValue("int1", count);
		EndBuildXml(true);
	}

	public OperationStatics(int reportType, Music songInfo, int songType) {
        super(reportType);
		
		// With a null song, only an error is logged and the report is never finished.
		if (songInfo == null) {
			StatisticsLog.logError("OperationStatics", "songInfo is null.");
			return ;
		}
		
		addValue("int1", songInfo.mId);
		addValue("int2", songInfo.mArtistId);
		addValue("int4", songType);
		
		EndBuildXml(true);
	}

	/**
	 * Maps each known bitrate name to a number, with FLAC-1000K-FTD mapping to 700; unknown names,
	 * including null, give 0.
	 */
	public static int getBitrateKbps(String bitRate) {
		if ("MP3-128K-FTD".equals(bitRate)) {
			return 128;
		} else if ("MP3-192K-FTD".equals(bitRate)) {
			return 192;
		} else if ("MP3-256K-FTD".equals(bitRate)) {
			return 256;
		} else if ("MP3-320K-FTD".equals(bitRate)) {
			return 320;
		} else if ("FLAC-1000K-FTD".equals(bitRate)) {
			return 700;
		} else {
			return 0;
		}
	}
	
	@Override
	public void EndBuildXml(final boolean backgroundRun) {
		super.EndBuildXml(backgroundRun);	       
	}
	
	@Override
	public void EndBuildXmlNotPush() {
		super.EndBuildXmlNotPush();
	}

}
