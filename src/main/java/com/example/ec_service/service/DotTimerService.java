/*
 * Runs a self-rescheduling task on the main looper that drives the shared LocationClient. The
 * first run starts the client; later runs request a fresh fix. It repeats every
 * Consts.HEARTBEAT_INTERVAL milliseconds while the service lives. onCreate posts the first run,
 * and onDestroy removes pending runs and stops the client.
 */
package com.example.ec_service.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.baidu.location.LocationClient;
import com.example.ec_service.utils.ApplicationData;
import com.example.ec_service.utils.Consts;
import com.example.ec_service.utils.LogU;

/**
 * 定时请求定位，定位结果由ApplicationData的监听发送到服务器
 */
public class DotTimerService extends Service {

	private final String TAG = "DotTimerService";
	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable dotRunnable = new Runnable() {
		@Override
		public void run() {
			// ApplicationData.instance and its client must already exist, because there is no null
			// check here.
			LocationClient client = ApplicationData.instance.mLocationClient;
			if (!client.isStarted()) {
				client.start();
			} else {
				client.requestLocation();
			}
			LogU.i(TAG, "请求定位");
			// Reposting itself keeps the loop alive; removeCallbacks in onDestroy is the only
			// thing that ends it.
			handler.postDelayed(this, Consts.HEARTBEAT_INTERVAL);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler.post(dotRunnable);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(dotRunnable);
		ApplicationData.instance.mLocationClient.stop();
	}
}
