/*
 * Keeps recent search keywords in memory, newest first, and stores them in shared preferences as
 * one comma-joined string under search_history. The list is read from preferences lazily by
 * getEntries, and addEntry rewrites the stored string after every change.
 */
package app.data2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.music.util.PrefUtils;

import com.mitara.music.SmartisanApplication;

import java.util.ArrayList;
import java.util.List;

public class SearchHistory {
  public static SearchHistory instance;
  public List<String> entries = new ArrayList<String>();
  public final SharedPreferences prefs = SmartisanApplication.getApplication().getSharedPreferences("com.smartisan.music_search", Context.MODE_PRIVATE);
  public static synchronized SearchHistory getInstance(){
    if(instance==null){
      instance = new SearchHistory();
    }
    return instance;
  }
  public void clearHistory(){
    entries.clear();
    PrefUtils.putString(prefs, "search_history","");
  }
  /**
   * Appends to whatever entries already holds, so getEntries calls it only while the list is
   * empty.
   */
  public final void loadHistory(){
    String history = PrefUtils.getString(prefs, "search_history", "");
    if(TextUtils.isEmpty(history)){
      return;
    }
    String[] items = history.split(",");
    for(String item:items){
      entries.add(item);
    }
  }


  public List<String> getEntries(){
    if(entries.isEmpty()){
      loadHistory();
    }
    return entries;
  }
  public List<String> addEntry(String keywords){
    // Removing first moves a repeated keyword to the front instead of duplicating it; keywords
    // must be non-null, since trim is called on them.
    entries.remove(keywords.trim());
    entries.add(0, keywords.trim());
    // Trims the list back to 39 once it reaches 40: 39 stored plus one new keyword gives 40, and
    // index 39 is dropped.
    if(entries.size()==40){
      entries.remove(39);
    }
    StringBuilder builder = new StringBuilder();
    for(String entry:entries){
      builder.append(entry);
      builder.append(",");
    }
    // Drops the trailing comma; the list is never empty here because a keyword was just added.
    builder.deleteCharAt(builder.length()-1);
    PrefUtils.putString(prefs,
            "search_history", builder.toString());
    return entries;
  }
}
