/*
 * Stand-in for the pay SDK's IWXAPI (pay SDK not available here): the calls the app makes on it.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI
{
	boolean registerApp(String appId);

	boolean sendReq(PayReq req);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();
}
