/*
 * Stand-in for the pay SDK's WXAPIFactory (pay SDK not available here). Billing stand-in: the paying app is
 * never installed or supported and sendReq always answers false, so nothing is ever paid. Test hook: lastReq
 * holds the last PayReq handed to sendReq.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory
{
	public static volatile PayReq lastReq;

	public static IWXAPI createWXAPI(Context context, String appId)
	{
		return new IWXAPI()
		{
			@Override
			public boolean registerApp(String id)
			{
				return false;
			}

			@Override
			public boolean sendReq(PayReq req)
			{
				lastReq = req;
				return false;
			}

			@Override
			public boolean isWXAppInstalled()
			{
				return false;
			}

			@Override
			public boolean isWXAppSupportAPI()
			{
				return false;
			}
		};
	}
}
