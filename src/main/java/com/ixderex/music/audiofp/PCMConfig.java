/*
 * Mutable static defaults for the PCM extraction parameters that PCMInfo carries as strings, with
 * times in seconds and the sample rate in samples per second.
 */
package com.ixderex.music.audiofp;

public class PCMConfig {

    public static int version = 1;

    public static int mode = 2;

    public static int channel_num = 1;

    /**
     * Per PCMInfo, this rate is in bits per second.
     */
    public static long bit_rate = 32000;

    public static double bgn_time = 18.0;// PCM数据的开始时间，单位s
    public static double end_time = 28.76;// PCM数据的结束时间，单位s

    public static long pcm_rate = 22050; // PCM数据的采样率
    public static long pcm_offset1 = 0x28000; // PCM数据的偏移，用来计算第二段的位置长度
    public static long pcm_offset2 = 0x39f00; // PCM数据的偏移，用来计算第3段的位置长度

    // md5_bgn
    public static long md5_bgn_time = 280000;
    // md5_end
    public static long md5_end_time = 200000;
}
