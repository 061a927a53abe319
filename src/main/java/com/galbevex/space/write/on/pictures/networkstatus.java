/*
 * Reports whether the active network is Wi-Fi or mobile and connected or connecting. One shared
 * instance serves all callers, but isOnline uses the context passed to it, not the one getInstance
 * stored.
 */
package com.galbevex.space.write.on.pictures;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class networkstatus {
	private static networkstatus instance = new networkstatus();
	static Context context;
	ConnectivityManager connectivityManager;
	boolean connected = false;

	public static networkstatus getInstance(Context ctx) {
		context = ctx;
		return instance;
	}

	/**
	 * Any other network type, or no active network, gives false.
	 */
	public Boolean isOnline(Context cont) {
		try {
			connectivityManager = (ConnectivityManager) cont
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			connected = false;
			if (networkInfo != null) {
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					if (networkInfo.isConnectedOrConnecting()) {
						connected = true;
					}
				}
				if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					if (networkInfo.isConnectedOrConnecting()) {
						connected = true;
					}
				}
			}
		} catch (Exception e) {
			System.out.println("CheckConnectivity Exception: " + e.getMessage());
			Log.v("connectivity", e.toString());
		}
		return connected;
	}
}
