/*
 * Stand-in for the pay SDK's PayReq (pay SDK not available here): the payment request the app fills in.
 */
package com.tencent.mm.sdk.modelpay;

public class PayReq
{
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
}
