/*
 * Shows or removes the app's ongoing notification on command. The intent must carry the action
 * "action_notification_control" and a "cmd_key" of "show_notification" or "remove_notification".
 * Both commands use Consts.NOTIFY_NEWS_ID, and the shown notification targets HomeActivity.
 */
package com.example.ec_service.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.example.ec_service.ui.HomeActivity;
import com.example.ec_service.utils.Consts;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.LogU;

/**
 * 通知栏常驻显示的控制服务
 */
public class NotificationService extends Service {

	private final String TAG = "NotificationService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, which the system can pass on restart, does nothing; so do other actions
		// and unknown commands.
		if (intent != null && "action_notification_control".equals(intent.getAction())) {
			String cmd = intent.getStringExtra("cmd_key");
			LogU.i(TAG, "通知栏命令:" + cmd);
			if ("show_notification".equals(cmd)) {
				FuncUtil.showNotification(this, new Intent(this, HomeActivity.class), Consts.NOTIFY_NEWS_ID,
						"师傅端正在运行", "师傅端", "师傅端正在运行，点击进入");
			} else if ("remove_notification".equals(cmd)) {
				FuncUtil.cancelNotification(Consts.NOTIFY_NEWS_ID);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
