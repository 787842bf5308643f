/*
 * Holds one song parsed from a server JSON reply and answers rights questions about it. parse
 * unwraps an optional playlistItem and a response.docs envelope. It then fills fields from the
 * artists array, a dataInfo or datainfo block, the album block and top-level ids, and finally
 * builds the lyric link and any missing album pictures from the final id values. The exclusivity
 * code set by parse drives isDownload, isStreaming, isShare, isPayDownload and isCache; the first
 * two also consult the current user's VIP flag through SDKEngine. calculateMemSize estimates size
 * by summing string lengths and fixed int sizes.
 */
package com.ixderex.music.model;

import com.ixderex.music.SDKEngine;
import com.ixderex.music.onlinedata.ServiceUrls;
import com.ixderex.utils.ImageUtil;
import com.ixderex.utils.TextUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Music extends BaseObject {
	/**
	 * Exclusivity codes compared against mExclusivity; NORMAL, CACHE, FREE and STREAMING are the
	 * ones isShare accepts.
	 */
	public static final int NORMAL = 1;
	public static final int CACHE = 11;
	public static final int FREE = 10;
	public static final int STREAMING = 1000;
	/** 增值计费下载 alaka code */
	public static final int ALAKA = 1111;
	public static final int PURCHASE = 100;
	public String mId;
	public String mLrcLink; // 歌词
	public String mPicBig;// 图片320X320
	public String mPicSmall;// 图片240X240
	public String mPicHuge;// 图片600X600
	public String mPicPremium;//图片 1000X1000

	public String mUid;
	public String mTitle;
	public String mArtist;
	public String mArtistId;
	public String mAlbumId;
	public String mAlbumNo;
	public String mAlbumTitle;
	public String mLanguage;
	public String mCountry;
	/** 作曲 */
	public String mCompose;
	public String mPublishTime;
	public String mFileDuration;
	public String mCopyType;
	/** 作词 */
	public String mLyricist;
	public String mArea;
	public String mVersion;
	public String mDescription;
	public String mAutoId;
	public String mUpdateDate;
	public String mIsNew;
	public String mRank;
	public String mResouceType;
	public String mRelateStatus;
	/**
	 * Null unless dataInfo has a bitrates array; filled in the array's order.
	 */
	public ArrayList<String> bitrates;
	public MusicFile mMusicFile;
	public int mSide;
	public String mGenre;
	/**
	 * Stays -1 only if parse sees no dataInfo block; otherwise optInt sets it, to 0 when the key
	 * is absent, which matches none of the codes.
	 */
	public int mExclusivity = -1;
	public String bitrate;
	public int mTrackNumber;
	/**
	 * Keeps 404 unless dataInfo carries statusid, so isApproved is true for songs without that
	 * key.
	 */
	public int mStatusid =404;
	public String mPriceCode;
	/** 云盘音乐 */
	public String mCloudDate;

	public boolean hasPermission;

	public Map<String, String> mChannels;

	/**
	 * Zero and negative ids are invalid; isValid feeds it the parsed mId.
	 */
	public static boolean isValidId(long albumID) {
		return albumID > 0;
	}

	@Override
	public void parse(JSONObject obj) {
		// When the response header check reports true, parse stops and leaves every field
		// untouched.
		if (obj.has("responseHeader") && parserResponseHeader(obj)) {
			return;
		}

		try {
			// Unwrap order matters: playlistItem first, then response.docs, so both wrappers may
			// appear together; a docs array uses only its first entry, and an empty one leaves obj
			// as it was.
			if (obj.has("playlistItem")) {
				obj = obj.getJSONObject("playlistItem");
			}
			if (obj.has("response")) {
				JSONObject response = obj.getJSONObject("response");
				if (response.has("docs")) {
					Object docs = response.get("docs");
					if (docs instanceof JSONObject) {
						obj = (JSONObject) docs;
					} else if (docs instanceof JSONArray) {
						JSONArray arr = (JSONArray) docs;
						if (arr.length() > 0)
							obj = arr.getJSONObject(0);
					}
				}
			}
			// Names and ids are joined with commas in step, e.g. artists
			// [{name:A,artistID:1},{name:B,artistID:2}] give mArtist "A,B" and mArtistId "1,2";
			// non-object entries are skipped and the trailing comma is removed.
			if (obj.has("artists")) {
				JSONArray array = obj.getJSONArray("artists");
				StringBuilder artists = new StringBuilder();
				StringBuilder artistId = new StringBuilder();
				int size = array.length();
				JSONObject o = null;
				for (int i = 0; i < size; i++) {
					o = array.optJSONObject(i);
					if (o != null) {
						artists.append(o.optString("name"));
						artists.append(",");
						artistId.append(o.optString("artistID"));
						artistId.append(",");
					}
				}
				if (artists.length() > 0) {
					artists.deleteCharAt(artists.length() - 1);
					mArtist = artists.toString();
				}
				if (artistId.length() > 0) {
					artistId.deleteCharAt(artistId.length() - 1);
					mArtistId = artistId.toString();
				}
			}
			
			// Both key spellings are accepted; dataInfo wins when both are present.
			JSONObject dataInfo = null;
			if(obj.has("dataInfo")){
				dataInfo = obj.getJSONObject("dataInfo");
			}else{
				if(obj.has("datainfo")){
					dataInfo = obj.getJSONObject("datainfo");
				}
			}

			if (null != dataInfo) {
				mArea = dataInfo.optString("label");
				mDescription = dataInfo.optString("description");
				mFileDuration = dataInfo.optString("duration");
				mTitle = dataInfo.optString("name");
				mExclusivity = dataInfo.optInt("exclusivity");
				mGenre = dataInfo.optString("genre");
				mVersion = dataInfo.optString("version");
				/** 专辑歌曲面数 */
				mSide = dataInfo.optInt("side");
				/** 专辑中的的歌曲音轨号 */
				mTrackNumber = dataInfo.optInt("tracknumber");
				// Guarded so an absent key keeps the 404 default instead of optInt's 0.
				if (dataInfo.has("statusid")) {
					mStatusid = dataInfo.optInt("statusid");
				}
				mPriceCode = dataInfo.optString("priceCode");
				JSONArray bitratesJSONArray = dataInfo.optJSONArray("bitrates");
				if (bitratesJSONArray != null) {
					bitrates = new ArrayList<String>();
					int size = bitratesJSONArray.length();
					for (int i = 0; i < size; i++) {
						bitrates.add(bitratesJSONArray.optString(i));
					}
				}
			}
			// mAlbumNo and mUpdateDate simply mirror the album id and release date.
			if (obj.has("album")) {
				JSONObject album = obj.getJSONObject("album");
				mAlbumId = album.optString("albumID");
				mAlbumNo = mAlbumId;
				mAlbumTitle = album.optString("name");
				mLanguage = album.optString("languagetype");
				mPublishTime = album.optString("releasedate");
				mUpdateDate = mPublishTime;
				mPicSmall = getImagePath(album, "JPG-240X240-ALBUM");
				mPicBig = getImagePath(album, "JPG-320X320-ALBUM");
				mPicHuge = getImagePath(album, "JPG-600X600-ALBUM");
				mPicPremium = getImagePath(album, "JPG-1000X1000-ALBUM");
			}

			// A missing itemID gives "0", which isValid rejects; cloud items then replace the id
			// with object_id.
			mId = String.valueOf(obj.optInt("itemID"));
			hasPermission = obj.optBoolean("hasPermission");
			if("music".equals(obj.optString("object_type"))){ //云盘
				mId = obj.optString("object_id");
				mCloudDate = obj.optString("dateline");
			}
			mResouceType = "0";
			
			// These top-level arrays take their first entry and override the ids set from the
			// album and artists blocks above.
			JSONArray albumIds = obj.optJSONArray("AlbumID");
			if(null != albumIds && albumIds.length()>0){
				mAlbumId = albumIds.getString(0);
			}
			JSONArray artistIds = obj.optJSONArray("ArtistID");
			if(null != artistIds && artistIds.length()>0){
				mArtistId = artistIds.getString(0);
			}
			// Built after every id override so the lyric link uses the final mId.
			mLrcLink = new StringBuilder(ServiceUrls.getInstance().lyricUrl).append(mId).toString();
			// Only pictures still empty after the album block are filled, and only when an album
			// id exists, so image paths from the reply take precedence over built ones.
			if(!TextUtil.isEmpty(mAlbumId)){
				if(TextUtil.isEmpty(mPicSmall)){
					mPicSmall = ImageUtil.createUrl(mAlbumId, "album", "-JPG-240X240-");
				}
				if(TextUtil.isEmpty(mPicBig)){
					mPicBig = ImageUtil.createUrl(mAlbumId, "album", "-JPG-320X320-");
				}
				if(TextUtil.isEmpty(mPicHuge)){
					mPicHuge = ImageUtil.createUrl(mAlbumId, "album", "-JPG-600X600-");
				}
				if(TextUtil.isEmpty(mPicPremium)){
					mPicPremium = ImageUtil.createUrl(mAlbumId, "album", "-JPG-1000X1000-");
				}
			}

		} catch (JSONException e) {
			// Any JSONException, such as a key holding the wrong type, ends parsing here and keeps
			// the fields set so far.
			e.printStackTrace();
		}
	}

	/**
	 * 是购买后下载
	 */
	public boolean isPayDownload(){
		return (ALAKA == mExclusivity);
	}
	
	/**
	 * 是否允许下载
	 */
	public boolean isDownload(String codeType) {

		// Non-VIP users may download FREE songs in any format but FLAC-1000K-FTD; STREAMING songs
		// are refused even to VIP users; every other code, including -1 and 0, needs VIP.
		switch (mExclusivity) {
		case FREE:

			if (!SDKEngine.getInstance().getUser().isVip()) {
				if ("FLAC-1000K-FTD".equals(codeType)) {
					return false;
				}
			}
			return true;

			// 流媒体不可下载
		case STREAMING:
			return false;

			// 其他类型只有VIP可以下载
		default:
			return SDKEngine.getInstance().getUser().isVip();
		}
	}

	/**
	 * 是否允许在线播放
	 */
	public boolean isStreaming(String format) {

		// VIP users may stream anything, so the switch below only decides for non-VIP users.
		if (SDKEngine.getInstance().getUser().isVip()) {
            return true;
        }

		// Example for a non-VIP user: a NORMAL song in MP3-128K-FTD plays, the same song in
		// FLAC-1000K-FTD does not; ALAKA, PURCHASE, 0 and -1 fall to the default and are refused.
		switch (mExclusivity) {
		case FREE:
			/*免费，VIP可以在线播放和下载;
			 *如果是高品质，非VIP不可以在线播放和下载;
			 *如果是MP3,非VIP可以在线播放和下载
			 */
			return !"FLAC-1000K-FTD".equals(format);

		case NORMAL:
			// 普通，非VIP可以在线播放MP3-128K
			if("MP3-128K-FTD".equals(format)){
				return true;
			}
			return false;

		case CACHE:
			// 非VIP只能播放MP3-128K
			if ("MP3-128K-FTD".equals(format)) {
				return true;
			}
			return false;

		case STREAMING:
			// 流媒体，非VIP不可以在线播放高品质
			return !"FLAC-1000K-FTD".equals(format);

			default:
			break;
		}
		return false;
	}

	/**
	 * 是否允许分享
	 */
	public boolean isShare() {
		// ALAKA, PURCHASE and any other code, including the -1 default and 0, cannot be shared.
		switch (mExclusivity) {
		case NORMAL:
		case STREAMING:
		case FREE:
		case CACHE:
			return true;
		default:
			break;
		}
		return false;
	}

	/**
	 * True when statusid was never sent and kept its 404 default, or was sent as 404.
	 */
	public boolean isApproved() {
		return mStatusid == 404;
	}

	/**
	 * A song is usable when its id parses as a positive number.
	 */
	public boolean isValid() {
		try {
			// Long.parseLong throws NumberFormatException on null, empty or non-numeric ids, all
			// treated as invalid; "0" parses but fails isValidId.
			return isValidId(Long.parseLong(mId));
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 是否为缓存类型
	 */
	public boolean isCache() {
		return (CACHE == mExclusivity);
	}

	/**
	 * Counts characters of the listed strings, the nested MusicFile estimate, and 4 per counted
	 * int field; it is an estimate, not a measured heap size.
	 */
	public long calculateMemSize() {
		long size = 0;
		size += (mId == null ? 0 : mId.length());
		size += (mLrcLink == null ? 0 : mLrcLink.length());
		size += (mPicBig == null ? 0 : mPicBig.length());
		size += (mPicSmall == null ? 0 : mPicSmall.length());
		size += (mUid == null ? 0 : mUid.length());
		size += (mTitle == null ? 0 : mTitle.length());
		size += (mArtist == null ? 0 : mArtist.length());
		size += (mArtistId == null ? 0 : mArtistId.length());
		size += (mAlbumId == null ? 0 : mAlbumId.length());
		size += (mAlbumNo == null ? 0 : mAlbumNo.length());
		size += (mAlbumTitle == null ? 0 : mAlbumTitle.length());
		size += (mLanguage == null ? 0 : mLanguage.length());
		size += (mCountry == null ? 0 : mCountry.length());
		size += (mCompose == null ? 0 : mCompose.length());
		size += (mPublishTime == null ? 0 : mPublishTime.length());
		size += (mFileDuration == null ? 0 : mFileDuration.length());
		size += (mCopyType == null ? 0 : mCopyType.length());
		size += (mLyricist == null ? 0 : mLyricist.length());
		size += (mArea == null ? 0 : mArea.length());
		size += (mVersion == null ? 0 : mVersion.length());
		size += (mDescription == null ? 0 : mDescription.length());
		size += (mAutoId == null ? 0 : mAutoId.length());
		size += (mUpdateDate == null ? 0 : mUpdateDate.length());
		size += (mIsNew == null ? 0 : mIsNew.length());
		size += (mRank == null ? 0 : mRank.length());
		size += (mResouceType == null ? 0 : mResouceType.length());
		size += (mRelateStatus == null ? 0 : mRelateStatus.length());
		
		size += (mMusicFile == null ? 0 : mMusicFile.calculateMemSize());
		size += (mGenre == null ? 0 : mGenre.length());
		size += (mPriceCode==null? 0 : mPriceCode.length());
		
		size += 4; // mSide
		size += 4; // mExclusivity
		size += 4; //mTrackNumber
		
		size += (mCloudDate == null ? 0 : mCloudDate.length());

		return size;
	}

	@Override
	public String toString() {
		// The trailing CRLF puts each song on its own line when MusicList prints its items.
		return "Music [mErrorCode=" + mErrorCode + ", mErrorDescription="
		        + mErrorDescription + ", mSongId=" + mId + ", mLrcLink="
		        + mLrcLink + ", mPicBig=" + mPicBig + ", mPicSmall="
		        + mPicSmall + ", mUid=" + mUid + ", mTitle=" + mTitle
		        + ", mArtist=" + mArtist + ", mArtistId=" + mArtistId
		        + ", mAlbumId=" + mAlbumId + ", mAlbumNo=" + mAlbumNo
		        + ", mAlbumTitle=" + mAlbumTitle + ", mLanguage=" + mLanguage
		        + ", mCountry=" + mCountry + ", mCompose=" + mCompose
		        + ", mPublishTime=" + mPublishTime + ", mFileDuration="
		        + mFileDuration + ", mCopyType=" + mCopyType
		        + ", mSongWriting=" + mLyricist + ", mArea=" + mArea
		        + ", mVersion=" + mVersion + ", mDescription=" + mDescription
		        + ", mAutoId=" + mAutoId + ", mUpdateDate=" + mUpdateDate
		        + ", mIsNew=" + mIsNew + ", mRank=" + mRank + ", mResouceType="
		        + mResouceType + ", mRelateStatus=" + mRelateStatus
		        + ", bitrates=" + bitrates + ", mMusicFile=" + mMusicFile
		        + ", mSide=" + mSide + ", mGenre=" + mGenre + ", mExclusivity="
		        + mExclusivity + ", bitrate=" + bitrate + ", mTrackNumber=" + mTrackNumber
		        + ", mStatusid=" + mStatusid +", mPriceCode="+ mPriceCode +"]\r\n";
	}

}
