/*
 * Application subclass that sets up process-wide services once in onCreate: JPush, a Baidu
 * LocationClient with MyLocationListener registered, a GeofenceClient, the vibrator and the global
 * ImageLoader configuration. Each accepted location fix is written to the static lat and lng
 * fields and shown in mLocationResult when one is assigned. It is then reported to the server by a
 * GET to Consts.sendCurrentDot carrying the session ID. onCreate only registers the listener;
 * fixes arrive once the client is started.
 */
package com.example.ec_service.utils;

import android.app.Application;
import android.app.Service;
import android.os.Vibrator;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.example.ec_service.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ApplicationData extends Application
{
	private String TAG = "ApplicationData";
	public static final boolean isDebug = false;
	public static final String sessionIDStr = "sessionid";
	public final String PASS_SELECTED_ITEMS = "PASS_SELECTED_ITEMS";
	public final String PASS_PHONENUM_AND_PWD = "PASS_PHONENUM_AND_PWD";
	public final String REFRESH_WORKCARD = "REFRESH_WORKCARD";
	public final String REFRESH_GOT_ORDERS_LIST = "REFRESH_GOT_ORDERS_LIST";
	public final String REFRESH_FINISHED_ORDERS_LIST = "REFRESH_FINISHED_ORDERS_LIST";
	public final String CHANGE_NIKENAME = "CHANGE_NIKENAME";
	public final String REFRESH_DATA = "REFRESH_DATA";
	public final String REFRESH_DEPOSIT = "REFRESH_DEPOSIT";
	public final String REFRESH_NEWS_LIST = "REFRESH_NEWS_LIST";

	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	public GeofenceClient mGeofenceClient;
	public TextView mLocationResult, logMsg;
	public Vibrator mVibrator;

	/**
	 * Set in onCreate, so it is null until the application object is created; sendDotToService
	 * uses it as the context for reading the session ID.
	 */
	public static ApplicationData instance;

	/**
	 * Last accepted fix, 0.0 until the first GPS or network fix; static so any class can read it.
	 */
	public static double lng;
	public static double lat;

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
		// 初始化极光推送
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		// 位置初始化
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		mGeofenceClient = new GeofenceClient(getApplicationContext());
		mVibrator = (Vibrator) getApplicationContext().getSystemService(
				Service.VIBRATOR_SERVICE);
		// 图片异步加载的默认配置
		DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo).cacheInMemory(true)
				.cacheOnDisc(true).build();
		// The disc cache is capped at 50 * 1024 * 1024 = 52,428,800 bytes and 100 files. Images
		// for empty or failing URIs fall back to R.drawable.empty_photo.
		@SuppressWarnings("deprecation")
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.defaultDisplayImageOptions(defaultDisplayImageOptions)
				.discCacheSize(50 * 1024 * 1024) // 50 Mb sd卡(本地)缓存的最大值
				.discCacheFileCount(100)// 可以缓存的文件数量
				.writeDebugLogs()
				.build();
		// Must run before any ImageLoader display call, which is why it happens at application
		// start.
		ImageLoader.getInstance().init(config);
	}

	private void sendDotToService()
	{
		LogU.i(TAG, "DotTimerService中发送信息方法中");
		AjaxParams params = new AjaxParams();
		params.put(ApplicationData.sessionIDStr,
				FuncUtil.getSessionID(instance));
		/**
		 * 经纬度的格式为:X,Y
		 */
		FinalHttp fh = new FinalHttp();
		LogU.i(TAG, "------------发送的数据为:" + lng + "," + lat);
		// The query is built by hand with longitude first: lng 116.4 and lat 39.9 give
		// report?sessionid=<id>&dot=116.4,39.9. Both callbacks only log, so a failed report is not
		// retried.
		fh.get(
				Consts.sendCurrentDot + "?"
						+ ApplicationData.sessionIDStr + "="
						+ FuncUtil.getSessionID(instance) + "&dot=" + lng + ","
						+ lat, new AjaxCallBack<Object>()
				{
					@Override
					public void onSuccess(Object t)
					{
						super.onSuccess(t);
						LogU.i(TAG, "------------数返回的数据t:" + t.toString());
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg)
					{
						super.onFailure(t, errorNo, strMsg);
						LogU.i(TAG, "错误信息:Throwable:" + t + ",errorNo:"
								+ errorNo + ",strMsg:" + strMsg);
					}
				});
	}

	/**
	 * 显示请求字符串
	 * 
	 * @param str
	 */
	public void logMsg(String str)
	{
		try
		{
			// Does nothing until a TextView has been assigned to mLocationResult; exceptions are
			// printed, not rethrown.
			if (mLocationResult != null)
				mLocationResult.setText(str);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 实现实位回调监听
	 */
	public class MyLocationListener implements BDLocationListener
	{
		@Override
		public void onReceiveLocation(BDLocation location)
		{
			StringBuffer sb = new StringBuffer(256);
			// Only GPS and network fixes are used. Any other location type returns early, leaving
			// lat and lng at the previous fix and sending no report.
			if (location.getLocType() == BDLocation.TypeGpsLocation)
			{
				lat = location.getLatitude();
				LogU.i(TAG, "--11--定位出来的纬度为:" + lat);
				lng = location.getLongitude();
				LogU.i(TAG, "--11--定位出来的经度为:" + lng);
				// A null address string is appended by StringBuffer as the text null.
				sb.append(location.getAddrStr());
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation)
			{
				lat = location.getLatitude();
				LogU.i(TAG, "--22--定位出来的纬度为:" + lat);
				lng = location.getLongitude();
				LogU.i(TAG, "--22--定位出来的经度为:" + lng);
				sb.append(location.getAddrStr());
			} else
				return;
			logMsg(sb.toString());
			LogU.i(TAG, "application中位置信息为:" + sb.toString());
			sendDotToService();
		}

	}

}
