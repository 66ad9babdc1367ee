package com.example.ec_service.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.example.ec_service.ui.HomeActivity;
import com.example.ec_service.ui.SplashActivity;
import com.example.ec_service.utils.ApplicationData;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.LogU;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 自定义接收器
 */
public class MyJPushReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		LogU.i(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			LogU.i(TAG, "[MyReceiver] 接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			LogU.i(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			processCustomMessage(context, bundle);

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			LogU.i(TAG, "[MyReceiver] 接收到推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			LogU.i(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
			
			final String pushStr = intent.getExtras().getString("cn.jpush.android.EXTRA");
			JSONTokener jsonTokenerPush = new JSONTokener(pushStr);
			JSONObject jsonObjPush;
			try {
				jsonObjPush = (JSONObject) jsonTokenerPush.nextValue();
				String type = jsonObjPush.getString("type");
				if(FuncUtil.isNotNullNoTrim(type) && type.equals("MemberInfoUpdate")){
					ApplicationData appData = ApplicationData.instance;
					Intent intentRefreshCard = new Intent(appData.REFRESH_WORKCARD );
					context.sendBroadcast(intentRefreshCard);
				} else {
					ApplicationData appData = ApplicationData.instance;
					Intent intentRefreshList = new Intent(appData.REFRESH_GOT_ORDERS_LIST );
					context.sendBroadcast(intentRefreshList);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			LogU.i(TAG, "[MyReceiver] 1用户点击打开了通知");
			LogU.i(TAG, "[MyReceiver] 2用户点击打开了通知, intent.getAction():"+intent.getAction());
			LogU.i(TAG, "[MyReceiver] 3用户点击打开了通知, intent.getExtras().getString(++):"+intent.getExtras().getString("cn.jpush.android.EXTRA"));
			
			String pushStr = intent.getExtras().getString("cn.jpush.android.EXTRA");
			JSONTokener jsonTokenerPush = new JSONTokener(pushStr);
			JSONObject jsonObjPush;
			String type = null;
			try {
				jsonObjPush = (JSONObject) jsonTokenerPush.nextValue();
				type = jsonObjPush.getString("type");
				LogU.i(TAG, "[MyReceiver] 4用户点击打开了通知"+type);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			// 打开自定义的Activity
			String sessionId  = FuncUtil.getSessionID(context);
			if(sessionId != null){//登录成功,进入首页
				Intent i = new Intent(context, HomeActivity.class);
				i.putExtras(bundle);
				i.putExtra("type", type);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}else{
				Intent i = new Intent(context, SplashActivity.class);
				i.putExtras(bundle);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			LogU.i(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			LogU.i(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
			
		} else {
			LogU.i(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		LogU.i(TAG, "//////打印所有的 intent extra 数据");
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			LogU.i(TAG, "//////for循环中");
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				LogU.i(TAG, "//////if中");
				sb.append("\nkey11:" + key + ", value11:" + bundle.getInt(key));
			}else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
				LogU.i(TAG, "//////else if中");
				sb.append("\nkey22:" + key + ", value22:" + bundle.getBoolean(key));
			} else {
				LogU.i(TAG, "//////else中");
				sb.append("\nkey33:" + key + ", value33:" + bundle.getString(key));
			}
		}
		
		return sb.toString();
	}

	private void processCustomMessage(Context context, Bundle bundle) {
	}
}
