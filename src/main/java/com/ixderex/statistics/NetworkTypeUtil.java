package com.ixderex.statistics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ixderex.music.SDKEngine;

public class NetworkTypeUtil {

	public static long lastCheckTime=0L;
	public static int lastNetworkType =0;
	public static boolean enabled = true;	

	public static int getNetworkType(){
        return getNetworkType(SDKEngine.getInstance().getContext());
	}

    /**
     * Returns 1000 when no network is connected, 1030 for Wi-Fi, 102x for mobile and 1010 for
     * other types or errors.
     */
    public static int getNetworkType(Context context) {
    	int nType = 1000;
    	NetworkInfo info = null;    	
    	try {
			ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			info = connectivity.getActiveNetworkInfo();
			
			if(info == null || !info.isConnected())
				return nType;

		} catch (Exception ee) {

			// A failed lookup reports 1010, which stays distinct from 1000 for not connected.
			StatisticsLog.logException("ApnManager",ee);

			return 1010;
		}

		try {

			int nNetyType = info.getType();
			
			if (nNetyType == ConnectivityManager.TYPE_WIFI) {
				nType = 1030;
			} else if (nNetyType == ConnectivityManager.TYPE_MOBILE){
				nType = getMobileNetworkType(context);
			} else
				nType = 1010;
		} catch (Exception e) {
			nType = 1010;
		}
    	
    	return nType;
    }
 
	/**
	 * Maps TelephonyManager network types to 1021 for 2G, 1022 for 3G and 1023 for LTE. Unknown,
	 * unlisted or failed lookups give 1020. The case numbers are the NETWORK_TYPE_ constant
	 * values.
	 */
	public static int getMobileNetworkType(Context context){

		int nType = 1020;
		try {
			TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			int retType =0;
			// On newer Android versions this call can throw SecurityException without phone-state
			// permission. The catch maps that to 1020.
			retType = telManager.getNetworkType();
			switch (retType) {
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				/**
				 * Current network is unknown
				 */
				nType = 1020;
				break;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				/**
				 * Current network is GPRS  2G
				 */
				nType =  1021;
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				/**
				 * Current network is EDGE    2G
				 */
				nType =  1021;
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				/**
				 * Current network is CDMA: Either IS95A or IS95B 2G
				 */
				nType =  1021;
				break;
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				/**
				 * Current network is 1xRTT
				 */
				nType =  1021;
				break;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				/**
				 * Current network is iDen
				 */
				nType =  1021;
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				/**
				 *  Current network is UMTS   3G
				 */
				nType =  1022;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				/**
				 *	Current network is EVDO revision 0
				 */
				nType =  1022;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				/**
				 * Current network is EVDO revision A
				 */
				nType =  1022;
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				/**
				 * Current network is HSDPA
				 */
				nType =  1022;
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				/**
				 * Current network is HSUPA
				 */
				nType =  1022;
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				/**
				 * Current network is HSPA
				 */
				nType =  1022;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				/**
				 * Current network is EVDO revision B  3G
				 */
				nType =  1022;
				break;
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				/**
				 * Current network is eHRPD  3G
				 */
				nType =  1022;
				break;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				/**
				 * Current network is HSPAP 3G
				 */
				nType =  1022;
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				/**
				 * Current network is LTE  4G
				 */
				nType =  1023;
				break;

			// Types above 15, such as 5G NR, land here and count as unknown.
			default:
				nType =1020;

			}
		} catch (Exception e) {
			nType = 1020;
		}
		
		return nType;
	}
	
}
