/*
 * Answers connectivity questions from the Android ConnectivityManager and TelephonyManager system
 * services. The network-state methods all go through getActiveNetworkInfo and treat a null active
 * network as not usable. getActiveCarrierType instead classifies the subscriber ID prefix and
 * radio network type into one of the int constants.
 */
package cn.weldetro.jabberd.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class Network {
	private static final String TAG = "Network";
	
	/**
	 * Result of getActiveCarrierType when no rule below matches.
	 */
	public static final int OTHER = -1;
	public static final int CUC_WCDMA = 1;
	public static final int CNC_CDMA = 2;

	/**
	 * 网络可用与否
	 */
	public static boolean isNetworkUsable(Context context) {
		NetworkInfo aNetworkInfo = getActiveNetworkInfo(context);
		return aNetworkInfo != null && aNetworkInfo.isConnected();
	}

	/**
	 * 网络可连接或正在连接
	 */
	public static boolean isNetworkGood(Context context) {
		NetworkInfo aNetworkInfo = getActiveNetworkInfo(context);
		// Unlike isNetworkUsable, this is also true while a connection is still being set up.
		return aNetworkInfo != null && aNetworkInfo.isConnectedOrConnecting();
	}
	
	/**
	 * 获取网络类型
	 * */
	public static String getActiveNetworkType(Context context) {
		NetworkInfo aNetworkInfo = getActiveNetworkInfo(context);
		// Returns null when there is no active network, it is neither connected nor connecting, or
		// it has no type name, so callers must check for null.
		if (aNetworkInfo != null && aNetworkInfo.isConnectedOrConnecting()
				&& aNetworkInfo.getTypeName() != null) {
			return aNetworkInfo.getTypeName();
		} else {
			return null;
		}
	}
	
	public static int getActiveCarrierType(Context context) {
		int ret = OTHER;
		TelephonyManager telManager= (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
        int netType = telManager.getNetworkType();
        String imsi = telManager.getSubscriberId();
        // A null subscriber ID leaves the result OTHER.
        if(imsi != null){
	        if(imsi.startsWith("46001")){
	        	// A matching prefix still yields OTHER while the radio reports GPRS; for example,
	        	// prefix 46001 on any other network type gives CUC_WCDMA.
	        	if(netType != TelephonyManager.NETWORK_TYPE_GPRS)
	        		ret = CUC_WCDMA;
	        }
	        else if (imsi.startsWith("46003")){
	        	if(netType != TelephonyManager.NETWORK_TYPE_GPRS)
	        		ret = CNC_CDMA;
	        }
        }
        return ret;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cmManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Can be null when no network is active, which each caller checks.
		return cmManager.getActiveNetworkInfo();
	}
}
