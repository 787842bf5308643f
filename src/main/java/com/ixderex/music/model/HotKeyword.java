/*
 * Models one hot-keyword node: its category metadata plus a list of HotKeywordItem entries parsed
 * from the "kvs" array. parse unwraps an optional response/docs envelope, fills the fields, then
 * calls validate to drop items whose type is outside the known range. Callers can then get the
 * comma-joined codes of the artist or album items through getArtistIds and getAlbumIds. They can
 * store matching lists with setArtists and setAlbums. getMusics reads the song items, building its
 * list on the first successful call and caching it.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotKeyword extends BaseObject implements ImagePath{
	public int mId; 				//分类ID
	public String mCode;			//分类Code关键词id
	public String mType; 			//类型
	public String mName; 			//分类名称关键词名
	public String mDescription; 	//描述:关键词描述
	public String mPic; 			//所属分类图标URL	
	public int mRank; 				//在关键词列表中的排名
	public int mTotal; 			//所有关键词总数
	public String mModifyDate;		//上次更新时间
	public int mHavemore; 			//是否还有更多
	/**
	 * Starts as an empty list so addItem works before parse. Both parse and setItems can replace
	 * it, and setItems can also set it to null.
	 */
	public List<HotKeywordItem> mItems = new ArrayList<HotKeywordItem>();
	/**
	 * getMusics builds this lazily, and it is not reset when mItems is later replaced.
	 */
	public List<Music> mMusics;
	public List<Album> mAlbums;
	public List<Artist> mArtists;
	
	/*
	 * 验证各项是否符合要求
	 */
	private void validate(){
		if(mItems == null){
			return;
		}
		
		// Uses the iterator's own remove so entries can be dropped while walking the list. Null
		// entries are skipped and kept, not removed.
		Iterator<HotKeywordItem> iterator = mItems.iterator();
		while(iterator.hasNext()){
			HotKeywordItem item = iterator.next();
			if(item == null){
				continue;
			}
			
			if(item.validate() == false){
				iterator.remove();
			}
		}
	}
	
	public void addItem(HotKeywordItem item){
		mItems.add(item);
	}
	
	/**
	 * Sums the character counts of the string fields and each non-null item's own estimate. The
	 * int fields add nothing here, and mMusics, mAlbums and mArtists are not counted.
	 */
	public long calculateMemSize() {
		long size = 0;
		size += mCode == null?0:mCode.length();
		size += mType == null?0:mType.length();
		size += mName == null?0:mName.length();
		size += mDescription == null?0:mDescription.length();
		size += mPic == null?0:mPic.length();
		size += mModifyDate == null?0:mModifyDate.length();
		if(CollectionUtil.isEmpty(mItems) == false){
			for(HotKeywordItem item:mItems){
				if(item == null){
					continue;
				}
				size+= item.calculateMemSize();
			}
		}	
		return size;
	}
	
	/**
	 * 所有专辑类型Item的Code合并
	 */
	public String getAlbumIds(){
		StringBuilder builder = new StringBuilder();
		if(CollectionUtil.isEmpty(mItems) == false){
			for(HotKeywordItem item:mItems){
				if(item.FOCUS_IMAGE_TYPE_ALBUM == item.mType){
					// Each album item adds a leading comma and then its code, so codes 11 and 12
					// build ",11,12". Deleting the first character gives "11,12". With no album
					// items the result is null, not an empty string.
					builder.append(",");
					builder.append(item.mCode);
				}
			}
		}	
		
		if(builder.length()>0){
			return builder.deleteCharAt(0).toString();
		}
		return null;
	}
	
	public List<Album> getAlbums() {
		return mAlbums;
	}
	
	/**
	 * 所有歌手类型Item的Code合并
	 */
	public String getArtistIds(){
		StringBuilder builder = new StringBuilder();
		if(CollectionUtil.isEmpty(mItems) == false){
			for(HotKeywordItem item:mItems){
				if(item.FOCUS_IMAGE_TYPE_ARTIST == item.mType){
					// Works the same way as getAlbumIds but picks artist-type items (type 1), so
					// artist codes 7 and 9 yield "7,9".
					builder.append(",");
					builder.append(item.mCode);
				}
			}
		}	
		
		if(builder.length()>0){
			return builder.deleteCharAt(0).toString();
		}
		return null;
	}
	
	public List<Artist> getArtists() {
		return mArtists;
	}
	public String getCode() {
		return mCode;
	}
	
	public String getDescription() {
		return mDescription;
	}
	
	public int getHavemore() {
		return mHavemore;
	}
	
	public int getId() {
		return mId;
	}
	
	public List<HotKeywordItem> getItems() {
		return mItems;
	}
	
	public String getModifyDate() {
		return mModifyDate;
	}
	
	/**
	 * 所有单曲类型Item的歌曲列表
	 */
	public List<Music> getMusics() {
		// Runs only while nothing is cached and items exist. It collects the Music of every
		// song-type item (type 4) and skips items whose Music is null.
		if(mMusics == null && CollectionUtil.isEmpty(mItems) == false){
			mMusics = new ArrayList<Music>();
			for(HotKeywordItem item:mItems){
				if(item.FOCUS_IMAGE_TYPE_MUSIC == item.mType){
					Music music = item.mItem;
					if(music != null){
						mMusics.add(music);
					}
				}
			}
			
			// An empty result is stored as null, so a later call scans the items again instead of
			// returning a cached empty list.
			if(mMusics.isEmpty()){
				mMusics = null;
			}
		}	

		return mMusics;
	}
	
	public String getName() {
		return mName;
	}
	
	public String getPic() {
		return mPic;
	}
	
	public int getRank() {
		return mRank;
	}
	
	public int getTotal() {
		return mTotal;
	}
	
	public String getType() {
		return mType;
	}
	
	@Override
	public void parse(JSONObject json) {
		// The header check runs only when that key exists, and a true result stops parsing.
		if(json.has("responseHeader")){
			if(parserResponseHeader(json) == true){
				return;
			}
		}
		
		if(json.has("response")){
			JSONObject response = json.optJSONObject("response");
			if(response != null){
				Object docs = response.opt("docs");
				// When response.docs is an object, it becomes the source for every field read
				// below. Otherwise the fields come from the top-level object.
				if(docs instanceof JSONObject){
					json = (JSONObject)docs;
				}
			}
		}
		
		mId = json.optInt("categoryID");
		mCode = json.optString("categoryCode");
		mType = json.optString("categoryType");
		mName = json.optString("name");
		mDescription = json.optString("description");
		// The icon path is resolved with the NxN node-list image key.
		mPic = getImagePath(json, JPG_NXN_NODELIST);
		mRank = json.optInt("rank");
		mTotal = json.optInt("total");
		mHavemore = json.optInt("havemore");
		mModifyDate = json.optString("modifydate");
		
		// The item list is replaced only when "kvs" is present, and validate then removes items
		// with unknown content types. Without "kvs", any items added earlier stay as they were.
		if(json.has("kvs")){
			JSONArray array = json.optJSONArray("kvs");
			mItems = new JSONHelper<HotKeywordItem>().parseJSONArray(array, new HotKeywordItem());
			
			validate();
		}
	}
	
	public void setAlbums(List<Album> albums) {
		mAlbums = albums;
	}
	
	public void setArtists(List<Artist> artists) {
		mArtists = artists;
	}
	
	public void setItems(List<HotKeywordItem> items) {
		mItems = items;
	}
	
	/**
	 * Returns 0 when the item list has been set to null.
	 */
	public int size(){
		return mItems == null?0:mItems.size();
	}
	
	@Override
	public String toString() {
		return "HotKeyword [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + ", mId=" + mId + ", mCode=" + mCode
				+ ", mType=" + mType + ", mName=" + mName + ", mDescription="
				+ mDescription + ", mPic=" + mPic + ", mRank=" + mRank
				+ ", mTotal=" + mTotal + ", mModifyDate=" + mModifyDate
				+ ", mHavemore=" + mHavemore + ", \r\nmItems=" + mItems 
				+ ", \r\nmMusics=" + mMusics + ", \r\nmArtists=" + mArtists
				+ ", \r\nmAlbums=" + mAlbums + "]\r\n";
	}
	
}
