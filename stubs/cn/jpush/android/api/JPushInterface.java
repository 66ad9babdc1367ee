/*
 * Stand-in for the push SDK's JPushInterface (no push service here): the broadcast actions and extras the
 * app's receiver and manifest use, and a local setAliasAndTags that answers success (code 0) on the main thread.
 * With no push server, init/onResume/onPause have nothing to connect to.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface
{
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.api.ACTION_REGISTRATION_ID";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.api.ACTION_MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.api.ACTION_NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.api.ACTION_NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.api.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.api.ACTION_CONNECTION_CHANGE";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.api.EXTRA_REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.api.EXTRA_MESSAGE";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.api.EXTRA_NOTIFICATION_ID";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.api.EXTRA_CONNECTION_CHANGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	public static void setDebugMode(boolean debug)
	{
	}

	public static void init(Context context)
	{
	}

	public static void onResume(Context context)
	{
	}

	public static void onPause(Context context)
	{
	}

	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback)
	{
		new Handler(Looper.getMainLooper()).post(() -> callback.gotResult(0, alias, tags));
	}
}
