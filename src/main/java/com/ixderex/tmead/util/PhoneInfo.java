/*
 * Reads device, SIM and package details through Android's TelephonyManager, Settings.Secure and
 * PackageManager, and keeps most results in public static fields. A getter returns its stored
 * value once that field is set (non-null, non-empty or positive, depending on the getter); until
 * then each call repeats the system lookup. getUuid and getOpenUdid2 both fold the device id, SIM
 * serial and Android id into a java.util.UUID and strip its hyphens, but only getOpenUdid2 mixes
 * in the clock and is synchronized. getMcc and getMnc both cut their values from getSubscriberId.
 */
package com.ixderex.tmead.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.music.util.Logger;

import java.util.HashSet;
import java.util.UUID;

public class PhoneInfo {
	/**
	 * Code sets filled by the static block below; no method of this class reads them.
	 */
	public static final HashSet<String> unicomCodes = new HashSet<>();
	public static final HashSet<String> telecomCodes = new HashSet<>();
	public static final HashSet<String> mobileCodes = new HashSet<>();

	static {
		unicomCodes.add("46001");
		unicomCodes.add("46006");
		unicomCodes.add("46009");
		telecomCodes.add("46003");
		telecomCodes.add("46005");
		telecomCodes.add("46011");
		telecomCodes.add("46012");
		telecomCodes.add("46050");
		mobileCodes.add("46000");
		mobileCodes.add("46002");
		mobileCodes.add("46007");
	}

	public static String imei = null;
	public static String simserial = null;
	public static String uuid = null;
	public static String openUdid2 = null;
	public static String androidId = "";
	public static String brand = "";
	public static String appLabel = "";
	public static int versionCode = 0; //android:versionCode of the manifest
	public static String mcc = null;
	public static String mnc = null;
	static public int screenHeight=0;
	static public int statusBarHeight=-1;
	static public int contentHeight=-1;

	/**
	 * 获取设备型号，例如m1 note 2，iPhone 6splus，gt-15269，GT-N7100，c5
	 * 
	 * @return
	 */
	public static String getModel() {
		return android.os.Build.MODEL;
	}public static String getImei(Context context) {
		// An empty imei, left by a failed or null lookup, does not count as cached, so the next
		// call with a context queries TelephonyManager again.
		if (!TextUtils.isEmpty(imei))
			return imei;
		if (null == context)
			return "";
		TelephonyManager telephonyManager;
		try{
			// Any exception here, such as a SecurityException when the phone-state permission is
			// missing, leaves imei as "" instead of propagating.
			telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
			imei = telephonyManager.getDeviceId();
			if(null == imei)
				imei = "";
		}catch(Exception e){
			imei = "";
		}
		return imei;
	}
	/**
	 * 获得Android OS版本号
	 * 
	 * @return
	 */
	public static String getRelease() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * 获取由IMEI、SIM卡序列号和AndroidId生成的UUID字串（去掉连字符）
	 * 
	 * @param context
	 * @return
	 */
	public static String getUuid(Context context) {
		// Here only null means unset; if the lookup throws or context is null, null is returned
		// and the next call tries again.
		if (uuid != null)
			return uuid;

		if (null != context)
		{
			try {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);

				String tmDevice, tmSerial, tmAndroidId;
				// Concatenating with "" turns a null id into the text "null", so hashCode is never
				// called on null and a missing id still gives a stable hash.
				tmDevice = "" + tm.getDeviceId();
				tmSerial = "" + tm.getSimSerialNumber();

				tmAndroidId = ""
						+ Settings.Secure.getString(context.getContentResolver(),
								Settings.Secure.ANDROID_ID);

				// The high 64 bits come from the Android id hash; the low 64 bits put the
				// device-id hash in the upper half and OR in the SIM-serial hash.
				UUID deviceUuid = new UUID(tmAndroidId.hashCode(),
						((long) tmDevice.hashCode() << 32)
								| tmSerial.hashCode());

				String deviceId = deviceUuid.toString();

	
				if (deviceId != null){
					// Removing the four hyphens from the 36-character UUID text leaves 32 hex
					// digits.
					uuid = deviceUuid.toString().replace("-", "");
				}
			} catch (Exception exception) {
			}
		}
		return uuid;
	}

	public static String getAndroidId(Context context) {
		// androidId starts as "", so the first call with a context does the lookup; when the
		// setting is absent, "" + null stores the non-empty text "null", which then stays cached.
		if (TextUtils.isEmpty(androidId) && null != context)
		{
			try {
				androidId = "" + Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return androidId;
	}

	public static String getBrand(Context context) {
		// Build.BRAND needs no context; the context only gates the lookup, so with a null context
		// an unset brand stays "".
		if (TextUtils.isEmpty(brand) && null != context)
		{
			try {
				brand = android.os.Build.BRAND;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return brand;
	}

	public static String getAppLabel(Context context) {
		// Only NameNotFoundException is caught; on failure appLabel stays "" and the next call
		// tries again.
		if (TextUtils.isEmpty(appLabel) && null != context) {
			try {
				int appLabelRes = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0).applicationInfo.labelRes;
				appLabel = context.getResources().getString(appLabelRes);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return appLabel;
	}

	public static int getVersionCode(Context context) {
		// context must be non-null whenever versionCode is still 0 or less, since it is
		// dereferenced without a check.
		if (versionCode <= 0) {
			try {
				versionCode = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return versionCode;
	}

	/**
	 * <pre>
	 * 获取SIM卡国家码
	 * </pre>
	 *
	 * @param context 应用上下文
	 * @return
	 */
	public static String getMcc(Context context) {
		if (null == mcc) {
			String subscribernumber = getSubscriberId(context);
			// Only a 15-character subscriber id is used; e.g. "460011234567890" gives mcc "460"
			// (characters 0-2) and, in getMnc, mnc "01" (characters 3-4).
			if (null != subscribernumber && 15 == subscribernumber.length()) {
				mcc = subscribernumber.substring(0, 3);
			}
		}
		return mcc;
	}

	/**
	 * <pre>
	 * 获取SIM卡运营商码
	 * </pre>
	 *
	 * @param context 应用上下文
	 * @return
	 */
	public static String getMnc(Context context) {
		if (null == mnc) {
			String subscribernumber = getSubscriberId(context);
			if (null != subscribernumber && 15 == subscribernumber.length()) {
				mnc = subscribernumber.substring(3, 5);
			}
		}
		return mnc;
	}

	/**
	 * Returns null for a null context, a missing service or any exception, so callers of this and
	 * getMcc/getMnc must handle null.
	 */
	public static String getSubscriberId(Context context) {
		// null判断
		if (null == context) {
			return null;
		}
		try {
			TelephonyManager telManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (null != telManager) {
				return telManager.getSubscriberId();
			}
		} catch (Exception e) {
		}

		return null;
	}

	/**
	 * 获得OpenUdid2
	 *
	 * @param context
	 * @return
	 */
	public static synchronized String getOpenUdid2(Context context) {
		String msg;
		// Empty openUdid2 means not built yet; synchronized stops two threads from each building a
		// value, which matters because the clock makes every build different.
		if (TextUtils.isEmpty(openUdid2)) {
			if (context != null) {
				try {
					TelephonyManager tm = (TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE);

					String tmDevice, tmSerial, tmAndroidId;
					tmDevice = "" + tm.getDeviceId();
					tmSerial = "" + tm.getSimSerialNumber();
					// Goes through getAndroidId, so it shares that getter's cache, including the
					// stored "null" text.
					tmAndroidId = PhoneInfo.getAndroidId(context);

					// The millisecond clock is ORed into the low 64 bits together with the
					// SIM-serial hash, so two builds on the same device give different ids.
					long nanoTime = System.currentTimeMillis();
					UUID deviceUuid = new UUID(tmAndroidId.hashCode(),
							((long) tmDevice.hashCode() << 32)
									| (tmSerial.hashCode() | nanoTime));
					String deviceId = deviceUuid.toString();
					if (!TextUtils.isEmpty(deviceId))
						openUdid2 = deviceId.replace("-", "");
				} catch (Exception e) {
					Logger.e("Util4Phone", "[getOpenUdid2] ", e);
				}
				msg = "getOpenUdid2 OpenUdid2 = " + openUdid2;
			} else {
				Logger.e("UUIDCHECKREVIEW", "create new OPENUDID2 error: context is null!");
				msg = "getOpenUdid2 create new OPENUDID2 error: context is null!";
			}
			// These log lines run on every build attempt, whether it succeeded or not.
			Logger.e("Util4Phone",msg);
			Logger.e("UUIDCHECKREVIEW", "create new OPENUDID2:" + openUdid2);
			Logger.e("Util4Phone", "create new OPENUDID2:" + openUdid2);
		}
		Logger.e("UUIDCHECKREVIEW", "getOpenUdid2() OPENUDID2:" + openUdid2);
		return openUdid2;
	}
}
