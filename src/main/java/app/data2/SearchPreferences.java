/*
 * Stores the chosen search content type and search source as ints, under separate keys in the same
 * preferences file SearchHistory uses, through a lazily created singleton.
 */
package app.data2;

import android.content.Context;
import android.content.SharedPreferences;

import app.music.util.PrefUtils;

import com.mitara.music.SmartisanApplication;

public class SearchPreferences {
  public static SearchPreferences instance;
  public SharedPreferences prefs = SmartisanApplication.getApplication().getSharedPreferences("com.smartisan.music_search", Context.MODE_PRIVATE);
  public static synchronized SearchPreferences getInstance(){
    if(instance==null){
      instance = new SearchPreferences();
    }
    return instance;
  }

  public void setContentType(int type){
    PrefUtils.putInt(prefs, "search_content_type", type);
  }
  public void setSourceType(int type){
    PrefUtils.putInt(prefs, "search_source_type", type);
  }
  /**
   * Defaults to 0 when nothing is stored; only values above 4 are reset, so a negative stored
   * value is returned unchanged.
   */
  public int getContentType(){
    int contentType = PrefUtils.getInt(prefs, "search_content_type", 0);
    // 0 all, 1 songs, 2 albums, 3 artists, 4 collections; a stored value above 4 reads back as 0.
    if(contentType > 4){
      contentType = 0;
    }
    return contentType;
  }
  /**
   * Not range-checked; defaults to 0 when nothing is stored.
   */
  public int getSourceType(){
    return PrefUtils.getInt(prefs, "search_source_type", 0);
  }
}
