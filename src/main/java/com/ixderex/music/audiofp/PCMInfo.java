/*
 * PCM parameters returned with a fingerprint result, all kept as strings. parse fills every field
 * from the matching JSON key, and calculateMemSize estimates size from those strings.
 */
package com.ixderex.music.audiofp;

import com.ixderex.music.model.BaseObject;

import org.json.JSONObject;

/**
 * 声音指纹返回的PCM相关的参数
 */

public class PCMInfo extends BaseObject {

	/**
	 * 版本-此返回说明基于的参数版本
	 */
	public String version;
	/**
	 * 指定STEREO或MONO类型
	 */
	public String mode;
	/**
	 * 取PCM音频数据的声道数
	 */
	public String channel_num;
	/**
	 * PCM数据的比特率(bit/sec)
	 */
	public String bit_rate;
	/**
	 * PCM数据的开始时间
	 */
	public String bgn_time;
	/**
	 * PCM数据的结束时间
	 */
	public String end_time;
	/**
	 * PCM数据的采样率
	 */
	public String pcm_rate;
	/**
	 * PCM数据的偏移1
	 */
	public String pcm_offset1;
	/**
	 * PCM数据的偏移2
	 */
	public String pcm_offset2;

	/**
	 * md5_bgn-音频指纹取音频开始的md5字段
	 */
	public String md5_bgn;
	/**
	 * md5_end-音频指纹取音频结束的md5字段
	 */
	public String md5_end;

    /**
     * Counts characters, not bytes. For example, version "1" plus mode "2", with all other fields
     * empty, gives 2. A null field counts zero, which only happens before parse.
     */
    public long calculateMemSize() {
        long size = 0;
        
        size+=version == null ? 0 : version.length();
        size+=mode == null ? 0 : mode.length();
        size+=channel_num == null ? 0 : channel_num.length();
        size+=bit_rate == null ? 0 : bit_rate.length();
        size+=bgn_time == null ? 0 : bgn_time.length();
        size+=end_time == null ? 0 : end_time.length();
        size+=pcm_rate == null ? 0 : pcm_rate.length();
        size+=pcm_offset1 == null ? 0 : pcm_offset1.length();
        size+=pcm_offset2 == null ? 0 : pcm_offset2.length();
        size+=md5_bgn == null ? 0 : md5_bgn.length();
        size+=md5_end == null ? 0 : md5_end.length();
        
        return size;
    }

	/**
	 * optString gives an empty string for a missing key and converts numbers to text, so after
	 * parse no field is null.
	 */
	@Override
	public void parse(JSONObject son) {
		version = son.optString("version");
		mode = son.optString("mode");
		channel_num = son.optString("channel_num");
		bit_rate = son.optString("bit_rate");
		bgn_time = son.optString("bgn_time");
		end_time = son.optString("end_time");
		pcm_rate = son.optString("pcm_rate");
		pcm_offset1 = son.optString("pcm_offset1");
		pcm_offset2 = son.optString("pcm_offset2");
		md5_bgn = son.optString("md5_bgn");
		md5_end = son.optString("md5_end");
	}

	/**
	 * Prints every field, including empty strings from keys that were missing.
	 */
	@Override
	public String toString() {
		return "PCMInfo [version=" + version + ", mode=" + mode
				+ ", channel_num=" + channel_num + ", bit_rate=" + bit_rate
				+ ", bgn_time=" + bgn_time + ", end_time=" + end_time
				+ ", pcm_rate=" + pcm_rate + ", pcm_offset1=" + pcm_offset1
				+ ", pcm_offset2=" + pcm_offset2 + ", md5_bgn=" + md5_bgn
				+ ", md5_end=" + md5_end + "]";
	}



}
