/*
 * Fills a song from one search-result JSON object, after first deciding whether the song may be
 * shown to this app at all. The channel code is the first two letters of the app key, lowercased.
 * Each "ItemChannel" entry has the form flag#code#begin#end: flag "1" marks a whitelist entry, "0"
 * a blacklist entry, and begin/end bound when the entry applies. A rejected song returns before
 * any field is set. An accepted song gets ids and titles, artist and album text joined from
 * arrays, bitrates, a lyric link and picture URLs derived from the album id.
 */
package com.ixderex.music.model;

import com.ixderex.music.SDKEngine;
import com.ixderex.music.onlinedata.ServiceUrls;
import com.ixderex.utils.ImageUtil;
import com.ixderex.utils.TextUtil;
import com.ixderex.utils.TimeUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索歌曲
 *
 */
public class SearchMusic extends Music {
	
	public static final String WHITE = "1";
	
	public static final String BLACK = "0";

	/** The search's rating of the song. */
	public String mRating;
	
	/**
	 * An app key "ABcdef" gives "ab". A null or empty key gives null, which makes both isContinue
	 * overloads accept the song.
	 */
	private String getChannelCode(){
		String key = SDKEngine.getInstance().getAppkey();
		if(TextUtil.isEmpty(key)){
			return null;
		}else{
			return key.substring(0, 2).toLowerCase();
		}
	}
	
	/**
	 * True when the current time is before the begin time or after the end time. An empty bound
	 * counts as open, so an entry with both bounds empty never expires.
	 */
	private boolean isExpire(String bt, String et){
		long curr =  TimeUtil.currentTimeMillis();
		return (!TextUtil.isEmpty(bt) && (curr < TimeUtil.parse(bt, "yyyy-MM-dd HH:mm:ss.S")))
				|| (!TextUtil.isEmpty(et) && (curr > TimeUtil.parse(et, "yyyy-MM-dd HH:mm:ss.S")));
	}
	
	/**
	 * A whitelist entry admits only a matching, unexpired code and rejects everything else. A
	 * blacklist entry rejects only a matching, unexpired code. Any exception falls back to
	 * accepting. One case is an entry with fewer than four parts; note that split drops trailing
	 * empty fields, so "1#ab##" has just two parts.
	 */
	private boolean isContinue(String channelCode,String channel){
		boolean defaultValue = true;
		if(channelCode == null || channel == null){
			return defaultValue;
		}
		try {
			String[] channelInfo = channel.split("#");
			if(channelInfo[0].equals(WHITE)){//白名单
				if(channelCode.equals(channelInfo[1])){//找到了一个白名单
					if(!isExpire(channelInfo[2], channelInfo[3])){//没过期
						return true;
					}
				}
				return false;
			}else if(channelInfo[0].equals(BLACK)){//黑名单
				if(channelCode.equals(channelInfo[1])){//找到一个黑名单
					if(!isExpire(channelInfo[2], channelInfo[3])){//没过期
						return false;
					}
				}
			}
		} catch (Exception e) {
		}
		
		return defaultValue;
	}
	
	/**
	 * The first matching, unexpired whitelist or blacklist entry decides at once. Otherwise the
	 * song is accepted unless some whitelist entry was seen. For example, with code "ab",
	 * ["1#cd#t1#t2","0#ef#t1#t2"] sets result to false at the whitelist entry and ends rejected,
	 * while ["0#cd#t1#t2"] ends accepted.
	 */
	private boolean isContinue(String channelCode,JSONArray channels){
		boolean defaultValue = true;
		if(channelCode == null || channels == null){
			return defaultValue;
		}
		try {
			// 仅在完整遍历后才采用结果,异常时保持默认值
			boolean result = true;
			for (int i = 0, len = channels.length(); i < len; i++) {
				String channel = channels.optString(i);
				if(TextUtil.isEmpty(channel)){
					continue;
				}
				
				String[] channelInfo = channel.split("#");
				if(channelInfo[0].equals(WHITE)){//白名单
					if(channelCode.equals(channelInfo[1])){//找到了一个白名单
						if(!isExpire(channelInfo[2], channelInfo[3])){//没过期
							return true;
						}
					}
					result = false;
				}else if(channelInfo[0].equals(BLACK)){//黑名单
					if(channelCode.equals(channelInfo[1])){//找到一个黑名单
						if(!isExpire(channelInfo[2], channelInfo[3])){//没过期
							return false;
						}
					}
				}
			}
			defaultValue = result;
		} catch (Exception e) {
		}
		
		return defaultValue;
	}

	@Override
	public void parse(JSONObject songinfo){
		try {
			String channelCode = getChannelCode();
			// Only an array or string "ItemChannel" is checked; a missing key or any other type
			// lets the song through.
			Object channelItem = songinfo.opt("ItemChannel");
			if(channelItem instanceof JSONArray){
				if(!isContinue(channelCode, (JSONArray)channelItem)){
					return;
				}
			}else if(channelItem instanceof String){
				if(!isContinue(channelCode, (String)channelItem)){
					return;
				}
			}
			
			mId = songinfo.optString("ItemID");
			mTitle = songinfo.optString("Name");
			// optInt yields 0 for a missing or non-numeric rating, so mRating is then "0".
			mRating =String.valueOf(songinfo.optInt("Rating"));
			mExclusivity=songinfo.optInt("Exclusivity");
			mVersion = songinfo.optString("version");
			mPriceCode = songinfo.optString("priceCode");
			JSONObject attribute = songinfo.optJSONObject("Attribute");
			if (attribute != null) {
				mArea = attribute.optString("label");
				mDescription = attribute.optString("Description");
				mFileDuration = attribute.optString("Duration");
				mChannels = null;
			}
			
			Object artistId = songinfo.opt("ArtistID");
			if(artistId instanceof JSONArray){
				JSONArray artistIDs = (JSONArray)artistId;
				StringBuilder id=new StringBuilder();
				for (int i = 0, len = artistIDs.length(); i < len; i++) {
						// Joins with a trailing comma that is then removed, so ["1","2"] gives
						// "1,2". An empty array gives "".
						id.append(artistIDs.getString(i)).append(",");
				}
				mArtistId = id.length() > 0 ? id.deleteCharAt(id.length() - 1).toString() : "";
			}else if(artistId instanceof String){
				mArtistId = String.valueOf(artistId);
			}
			
			Object artistName = songinfo.opt("ArtistName");
			if(artistName instanceof JSONArray){
				JSONArray artistNames = (JSONArray)artistName;
				StringBuilder name=new StringBuilder();
				for (int i = 0, len = artistNames.length(); i < len; i++) {
						name.append(artistNames.getString(i)).append(",");
				}
				mArtist = name.length() > 0 ? name.deleteCharAt(name.length() - 1).toString() : "";
			}else if(artistName instanceof String){
				mArtist = String.valueOf(artistName);
			}
			
			Object albumId = songinfo.opt("AlbumID");
			if(albumId instanceof JSONArray){
				JSONArray albumIDs = (JSONArray)albumId;
				StringBuilder id=new StringBuilder();
				for (int i = 0, len = albumIDs.length(); i < len; i++) {
					id.append(albumIDs.getString(i)).append(",");
				}
				mAlbumId = id.length() > 0 ? id.deleteCharAt(id.length() - 1).toString() : "";
			}else if(albumId instanceof String){
				mAlbumId = String.valueOf(albumId);
			}
			// mAlbumNo is given the same value as mAlbumId, whether that came from an array or a
			// string.
			mAlbumNo = mAlbumId;
			
			Object albumName = songinfo.opt("AlbumName");
			if(albumName instanceof JSONArray){
				JSONArray albumNames = (JSONArray)albumName;
				StringBuilder name=new StringBuilder();
				for (int i = 0, len = albumNames.length(); i < len; i++) {
					name.append(albumNames.getString(i)).append(",");
				}
				mAlbumTitle = name.length() > 0 ? name.deleteCharAt(name.length() - 1).toString() : "";
			}else if(albumName instanceof String){
				mAlbumTitle = String.valueOf(albumName);
			}
			
			// Bitrates are kept as strings in array order. Without a "Bitrate" array the list
			// keeps its earlier value.
			JSONArray rateArray = songinfo.optJSONArray("Bitrate");
			if (rateArray != null) {
				bitrates = new ArrayList<String>();
				for (int i = 0, len = rateArray.length(); i < len; i++) {
					bitrates.add(rateArray.optString(i));
				}
			}
			
			// The lyric link is the configured lyric base URL with the song id appended.
			mLrcLink = new StringBuilder(ServiceUrls.getInstance().lyricUrl).append(mId).toString();
			
			// Each picture size is derived from the album id only when it is still empty, so
			// values set before parse are kept.
			if(!TextUtil.isEmpty(mAlbumId)){
				if(TextUtil.isEmpty(mPicSmall)){
					mPicSmall  = ImageUtil.createUrl(mAlbumId,"album","-JPG-240X240-");
				}
				if(TextUtil.isEmpty(mPicBig )){
					mPicBig = ImageUtil.createUrl(mAlbumId,"album","-JPG-320X320-");
				}
				if(TextUtil.isEmpty(mPicHuge)){
					mPicHuge = ImageUtil.createUrl(mAlbumId,"album","-JPG-600X600-");
				}
				if(TextUtil.isEmpty(mPicPremium)){
					mPicPremium = ImageUtil.createUrl(mAlbumId,"album","-JPG-1000X1000-");
				}
			}
		} catch (JSONException e) {
			// A JSONException stops parsing midway. Fields assigned before it keep their values,
			// and the exception is only printed.
			e.printStackTrace();
		}
	}
}
