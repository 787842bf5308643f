/*
 * Holds a lazily created singleton and the TagListener callbacks for category tags, tag lists and
 * a tag's music list; it has no request methods yet.
 */
package com.ixderex.music.onlinedata;

import android.content.Context;

import androidx.annotation.Keep;

import com.ixderex.music.model.CategoryTagList;
import com.ixderex.music.model.MusicList;
import com.ixderex.music.model.TagList;

/**
 * 标签相关的请求数据
 * */
@Keep
public class TagManager {

	@Keep
	public interface TagListener {
		void onGetCategoryTagList(CategoryTagList categoryTagList);

		void onGetTagList(TagList tagLists);

		void onGetTagMusicList(MusicList musicList);
	}
	
	public static volatile TagManager instance;
	
	/**
	 * Double-checked locking on the volatile instance, so concurrent first calls construct it
	 * once.
	 */
	public static TagManager getInstance(final Context context) {
		if (instance != null) {
			return instance;
		}
		
		synchronized (TagManager.class) {
			if (instance == null) {
				instance = new TagManager(context);
			}
		}
		
		return instance;
	}
	
	/**
	 * Ignores the context, so no state is kept.
	 */
	public TagManager(final Context context) {
	}
}
