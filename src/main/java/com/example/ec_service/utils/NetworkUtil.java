/*
 * Reports network connectivity by delegating to FuncUtil.isNetworkConnect.
 */
package com.example.ec_service.utils;

import android.content.Context;

public class NetworkUtil {

	public static boolean checkNetState(Context context) {
		return FuncUtil.isNetworkConnect(context);
	}
}
