/*
 * Holds process-wide ad layout and cache settings in static fields. init records the screen size.
 * The scale methods map a length on the base canvas (720 by 1080 unless changed) to the screen in
 * proportion. The small and big picture getters return a positive value set through the setters,
 * or else a scaled default. The cache directory is kept in the AD_DATA shared preferences and
 * falls back to a folder on external storage.
 */
package com.ixderex.aliad;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.Keep;

import java.io.File;

@Keep
public class AdUtil {
	public static final String TAG = "AdUtil";

    public static final boolean isAudioAds = true; // 是否需要播放广告音频
    
	public static final String PREFERENCES_NAME = "AD_DATA";
	public static final String AD_CACHE_DIR = "AD_CACHE_DIR";
	public static final String DEF_CACHE_DIR = new StringBuilder(Environment
			.getExternalStorageDirectory().getPath()).append(File.separator)
			.append("97Ting").append(File.separator).append("AdCache")
			.toString();

	// 屏幕宽
	public static int mScreenWidth = 0;
	// 屏幕高
	public static int mScreenHeight = 0;
	// 基准宽，动态分配时，用到的基准
	public static int mBaseWidth = 720;
	// 基准高
	public static int mBaseHeight = 1080;

	// 紧凑式，小广告宽
	public static int mSmallWidth = 0;
	// 紧凑式，小广告高
	public static int mSmallHeight = 0;
	// 紧凑式，小广告左上角顶点的x坐标
	public static int mSmallLeft = 0;
	// 紧凑式，小广告左上角顶点的y坐标
	public static int mSmallTop = 0;

	// 广播式，大广告宽
	public static int mBigWidth = 0;
	// 广播式，大广告高
	public static int mBigHeight = 0;
	// 广播式，大广告左上角顶点的x坐标
	public static int mBigLeft = 0;
	// 广播式，大广告左上角顶点的y坐标
	public static int mBigTop = 0;

	/**
	 * Must run before the scale methods are useful: while the screen size is 0, every scaled
	 * default, and so every unset getter, returns 0.
	 */
	public static void init(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		// 屏幕宽度
		mScreenWidth = wm.getDefaultDisplay().getWidth();
		// 屏幕高度
		mScreenHeight = wm.getDefaultDisplay().getHeight();
	}

	public static void setCacheDir(Context context, String dir) {
		Log.i(TAG, "DIR :" + dir);
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME,
				android.content.Context.MODE_PRIVATE);
		// commit writes synchronously, so a getCacheDir that follows sees the new directory.
		sp.edit().putString(AD_CACHE_DIR, dir).commit();
	}

	public static String getCacheDir(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME,
				android.content.Context.MODE_PRIVATE);
		return sp.getString(AD_CACHE_DIR, DEF_CACHE_DIR);
	}

	public static int scaleWidth(int width) {
		// Multiplies before dividing to keep integer precision. On a 1080-wide screen with base
		// 720, scaleWidth(300) = 300*1080/720 = 450. A base of 0 throws ArithmeticException.
		return width * mScreenWidth / mBaseWidth;
	}

	public static int scaleHeight(int height) {
		return height * mScreenHeight / mBaseHeight;
	}

	public static void setBaseWidth(int width) {
		mBaseWidth = width;
	}
	
	public static void setBaseHeight(int height){
		mBaseHeight = height;
	}

	public static void setSmallWidth(int width) {
		mSmallWidth = width;
	}

	public static void setSmallHeight(int height) {
		mSmallHeight = height;
	}

	public static void setSmallLeft(int left) {
		mSmallLeft = left;
	}

	public static void setSmallTop(int top) {
		mSmallTop = top;
	}

	public static void setBigWidth(int width) {
		mBigWidth = width;
	}

	public static void setBigHeight(int height) {
		mBigHeight = height;
	}

	public static void setBigLeft(int left) {
		mBigLeft = left;
	}

	public static void setBigTop(int top) {
		mBigTop = top;
	}

	public static int getSmallWidth() {
		return mSmallWidth > 0 ? mSmallWidth : scaleWidth(300);
	}

	public static int getSmallHeight() {
		// Scales by width, like getSmallWidth, so the default small box is square: 450 by 450 on a
		// 1080-wide screen.
		return mSmallHeight > 0 ? mSmallHeight : scaleWidth(300);
	}

	public static int getSmallLeft() {
		return mSmallLeft > 0 ? mSmallLeft : scaleWidth(30);
	}

	public static int getSmallTop() {
		return mSmallTop > 0 ? mSmallTop : scaleHeight(200);
	}

	public static int getBigWidth() {
		return mBigWidth > 0 ? mBigWidth : scaleWidth(600);
	}

	public static int getBigHeight() {
		return mBigHeight > 0 ? mBigHeight : scaleWidth(600);
	}

	public static int getBigLeft() {
		return mBigLeft > 0 ? mBigLeft : scaleWidth(0);
	}

	public static int getBigTop() {
		// Only a positive stored value overrides, so the top cannot be set to zero or below. The
		// default itself is negative: on a 1920-high screen, -137*1920/1080 truncates to -243.
		return mBigTop > 0 ? mBigTop : scaleHeight(-137);
	}
}
