/*
 * Shows the splash layout, then after a two-second delay routes the user: a first launch goes to
 * GuideActivity, otherwise a stored session leads to an automatic login and anything else to
 * LoginActivity. The automatic login posts the stored phone number and password to Consts.login.
 * On status "1" it saves the returned profile through FuncUtil, registers the user ID as a JPush
 * alias and opens HomeActivity. Every other outcome ends on LoginActivity: no network, another
 * status, a parse error or a request failure. Routing messages go through mSplashHandler, and
 * alias registration and its timed retries go through mHandler.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.example.ec_service.R;
import com.example.ec_service.utils.Consts;
import com.example.ec_service.utils.ExampleUtil;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.JsonUtil;
import com.example.ec_service.utils.LoadingDialog;
import com.example.ec_service.utils.LogU;
import com.example.ec_service.utils.NetworkUtil;

import java.util.Map;
import java.util.Set;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;
import org.json.JSONTokener;

public class SplashActivity extends Activity
{
	/**
	 * Holds this activity; it is set in init and used inside the handlers and HTTP callbacks,
	 * where a bare this would mean the anonymous class.
	 */
	private SplashActivity instance;
	private LoadingDialog dialog;
	boolean isFirstIn = false;
	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	/**
	 * Message codes for mSplashHandler only; GO_GUIDE shares the value 1001 with MSG_SET_ALIAS,
	 * but the two never meet because each is sent to a different handler.
	 */
	private static final int GO_HOME = 1000;
	private static final int GO_GUIDE = 1001;
	// 延迟2秒
	private static final long SPLASH_DELAY_MILLIS = 2000;
	private String TAG = "SplashActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		init();
	}

	private void init()
	{
		instance = this;
		dialog = new LoadingDialog(instance);
		dialog.setText("正在登录，请稍后...");
		//获取是否是第一次进入程序（false:不是第一次）
		SharedPreferences preferences = getSharedPreferences(
				SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		// A missing key yields true, so a fresh install is sent to the guide screen.
		isFirstIn = preferences.getBoolean("isFirstIn", true);
		if (!isFirstIn)
		{
			mSplashHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
		} else
		{
			mSplashHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
		}
	}

	/**
	 * Created during field initialisation on the main thread, so the delayed routing messages run
	 * there and can start activities; only GO_HOME and GO_GUIDE are acted on.
	 */
	private Handler mSplashHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case GO_HOME:
				goHome();
				break;
			case GO_GUIDE:
				goGuide();
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void goHome()
	{
		// Only a null session ID sends the user straight to login; any non-null value triggers the
		// automatic login.
		if (FuncUtil.getSessionID(instance) != null)
		{
			login2Server();
		} else
		{
			Intent intent = new Intent(instance, LoginActivity.class);
			instance.startActivity(intent);
			// Finishing removes the splash from the back stack, so Back does not return to it.
			instance.finish();
		}
	}

	private void login2Server()
	{
		// Without a network the stored credentials are not sent; a toast is shown and the login
		// screen opens.
		if (!NetworkUtil.checkNetState(instance))
		{
			FuncUtil.showToast(instance, "无可用网络！");
			Intent intent = new Intent(instance, LoginActivity.class);
			instance.startActivity(intent);
			instance.finish();
		} else
		{
			AjaxParams params = new AjaxParams();
			params.put("phoneNum", FuncUtil.getSpUserName(instance));
			params.put("password", FuncUtil.getSpUserPwd(instance));
			FinalHttp fh = new FinalHttp();
			fh.post(Consts.login, params, new AjaxCallBack<Object>()
			{
				@Override
				public void onStart()
				{
					super.onStart();
					// The dialog appears when the request starts and is dismissed in both
					// onSuccess and onFailure, so it closes whichever way the request ends.
					dialog.show();
				}

				@Override
				public void onSuccess(Object t)
				{
					super.onSuccess(t);
					if (dialog != null && dialog.isShowing())
					{
						dialog.dismiss();
					}
					LogU.i(TAG, "登录返回的结果长度:" + t.toString().length());
					JSONTokener jsonTokener = new JSONTokener(t.toString());
					try
					{
						// A response whose top-level value is not a JSON object fails this cast
						// and lands in the catch block, which opens the login screen. A response
						// without a status field ends the same way.
						JSONObject jsonObject = (JSONObject) jsonTokener
								.nextValue();
						String loginStatus = jsonObject.getString("status");
						// Only the exact string "1" counts as success; "0", an empty string or any
						// other value opens the login screen.
						if (!FuncUtil.isNullOrEmpty(loginStatus)
								&& loginStatus.equals("1"))
						{
							Map<String, Object> resMap = JsonUtil.getMap(jsonObject
									.getString("data"));
							LogU.i(TAG, "resMap的大小为:" + resMap.size());
							
							// Every listed key must be present in data: a missing one makes get
							// return null and toString throw, so the catch opens the login screen
							// before anything is saved. The values are positional and must keep
							// saveUserInfo's parameter order.
							FuncUtil.saveUserInfo(instance, resMap.get("id").toString(),
									resMap.get("isapplyjoin").toString(),
									resMap.get("sessionid").toString(),
									resMap.get("smprice").toString(),
									resMap.get("username").toString(),
									resMap.get("realname").toString(),
									resMap.get("tradenum").toString(),
									resMap.get("zonghe").toString(),
									resMap.get("manyidu").toString(),
									resMap.get("shangmen").toString(),
									resMap.get("shuipin").toString(),
									resMap.get("taidu").toString(),
									resMap.get("avatar").toString(),
									resMap.get("good").toString(),
									resMap.get("buyerstep").toString()
									);

							LogU.i(TAG, "userID为:" + FuncUtil.getUserID(instance));
							LogU.i(TAG, "isApplyJoin为:" + FuncUtil.getIsApplyJoin(instance));
							
							// The alias is the user ID read back after saveUserInfo, so saving
							// must come first.
							setAlias(FuncUtil.getUserID(instance));
							startActivity(new Intent(instance, HomeActivity.class));
							finish();
						} else
						{
							Intent intent = new Intent(instance,
									LoginActivity.class);
							instance.startActivity(intent);
							instance.finish();
						}
					} catch (Exception e)
					{
						Intent intent = new Intent(instance, LoginActivity.class);
						instance.startActivity(intent);
						instance.finish();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg)
				{
					super.onFailure(t, errorNo, strMsg);
					if (dialog != null && dialog.isShowing())
					{
						dialog.dismiss();
					}
					Intent intent = new Intent(instance, LoginActivity.class);
					instance.startActivity(intent);
					instance.finish();
				}
			});
		}
	}

	/**
	 * Rejects an empty or invalid alias with a toast and otherwise hands it to mHandler, the same
	 * path the 60-second retry reuses.
	 */
	private void setAlias(String alias)
	{
		if (TextUtils.isEmpty(alias))
		{
			FuncUtil.showToast(instance, "TextUtils.isEmpty(alias)");
			return;
		}
		if (!ExampleUtil.isValidTagAndAlias(alias))
		{
			FuncUtil
					.showToast(instance,
							"!ExampleUtil.isValidTagAndAlias(alias)");
			return;
		}
		LogU.i("alias", alias);
		// 调用JPush API设置Alias
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
	}

	private static final int MSG_SET_ALIAS = 1001;

	/**
	 * Handles the JPush result: 0 is logged as success. 6002 queues another MSG_SET_ALIAS after
	 * 1000 * 60 = 60,000 ms, but only when a connection exists. Any other code is only logged.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback()
	{

		@Override
		public void gotResult(int code, String alias, Set<String> tags)
		{
			String logs;
			switch (code)
			{
			case 0:
				logs = "Set tag and alias success";
				LogU.i(TAG, logs);
				break;
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				LogU.i(TAG, logs);
				// 延迟 60 秒来调用 Handler 设置别名
				if (ExampleUtil.isConnected(getApplicationContext()))
				{
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_ALIAS, alias),
							1000 * 60);
				} else
				{
					LogU.i(TAG, "No network");
				}
				break;
			default:
				logs = "Failed with errorCode = " + code;
				LogU.e("", logs);
			}
			LogU.e("logs", logs);
		}

	};

	/**
	 * Calls JPush with the alias taken from msg.obj and no tags, passing mAliasCallback so a
	 * timeout can re-enter this handler.
	 */
	private final Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case MSG_SET_ALIAS:
				LogU.i(TAG, "Set alias in handler.");
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;
			default:
				LogU.i(TAG, "Unhandled msg - " + msg.what);
			}
		}
	};

	private void goGuide()
	{
		Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
		SplashActivity.this.startActivity(intent);
		SplashActivity.this.finish();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Paired with JPushInterface.onPause below for each period the activity is in the
		// foreground.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// 按返回键退出后不再跳转
		mSplashHandler.removeCallbacksAndMessages(null);
	}

}
