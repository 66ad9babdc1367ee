/*
 * Stand-in for the update SDK's UmengUpdateAgent (no update server here): update() answers the listener on the
 * main thread that there is no update (status 1, as HomeActivity reads it); so no update dialog is ever shown.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent
{
	private static final int NO_UPDATE = 1;
	private static UmengUpdateListener updateListener;

	public static void update(Context context)
	{
		new Handler(Looper.getMainLooper()).post(() -> {
			if (updateListener != null)
				updateListener.onUpdateReturned(NO_UPDATE, null);
		});
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi)
	{
	}

	public static void setUpdateAutoPopup(boolean autoPopup)
	{
	}

	public static void setDownloadListener(Object listener)
	{
	}

	public static void setDialogListener(Object listener)
	{
	}

	public static void setUpdateListener(UmengUpdateListener listener)
	{
		updateListener = listener;
	}

	public static void showUpdateDialog(Context context, UpdateResponse updateInfo)
	{
	}
}
