/*
 * Two static helpers: a character check for tag or alias strings, and a test for an active,
 * connected network.
 */
package com.example.ec_service.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Pattern;

public class ExampleUtil {

	// Tag/Alias只能由数字、英文字母、中文及_@!#$&*+=.|组成
	public static boolean isValidTagAndAlias(String s) {
		return Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_@!#$&*+=.|]+$").matcher(s).matches();
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		// Returns false when no network is active.
		return info != null && info.isConnected();
	}
}
