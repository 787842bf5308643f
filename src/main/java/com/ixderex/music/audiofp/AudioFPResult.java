/*
 * Parsed result of a fingerprint lookup: a JSON object yields an optional Music and optional
 * PCMInfo. calculateMemSize sums the sizes each part reports, counting a missing part as zero.
 */
package com.ixderex.music.audiofp;

import com.ixderex.music.model.BaseObject;
import com.ixderex.music.model.Music;
import com.ixderex.utils.LogUtil;

import org.json.JSONObject;

/**
 * 声音指纹解析后返回结构
 *
 */
public class AudioFPResult extends BaseObject {

	public static final String TAG="AudioFPResult";
	
	public Music music;
	public PCMInfo pcm;

	public long calculateMemSize() {
		long size = 0;
		
		size+=music == null ? 0 : music.calculateMemSize();
		
		size+=pcm == null ? 0 : pcm.calculateMemSize();
		
		return size;
	}

	
    @Override
    public void parse(JSONObject son) {
    	LogUtil.d(TAG, "parse : "+son.toString());
        // When both "song" and "songinfo" are present, "songinfo" is parsed second and replaces
        // this music.
        if (son.optJSONObject("song") != null) {
            JSONObject song = son.optJSONObject("song");
            music = new Music();
            music.parse(song.toString());
        }
        if (son.has("songinfo")) {
            JSONObject songinfo = son.optJSONObject("songinfo");
            music = new Music();
            music.parse(songinfo.toString());
        }
    	// pcm stays null unless "pcm" is a JSON object, which keeps calculateMemSize and toString
    	// working without it.
    	if (son.optJSONObject("pcm") != null) {
    		JSONObject pcmobject=son.optJSONObject("pcm");
    		pcm=new PCMInfo();
    		pcm.parse(pcmobject);
    	}
    }

    
    @Override
    public String toString() {
        return "AudioFPResult [music=" + music + ", pcm=" + pcm + "]";
    }

}
