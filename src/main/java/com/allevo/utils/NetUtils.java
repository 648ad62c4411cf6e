/*
 * Reports whether an active network is connected. Any failure, such as a null context or a denied
 * permission, is swallowed and yields false.
 */
package com.allevo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

	public static boolean IsHaveInternet(final Context context) {
		boolean retValue = false;
		try
		{
			ConnectivityManager manger = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manger.getActiveNetworkInfo();
			retValue = (info != null && info.isConnected());
		}
		catch (Exception e)
		{
		}
		return retValue;
	}

}
