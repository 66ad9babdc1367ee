/*
 * Holds the fields of a WeChat prepay answer as strings: nonce, package value, partner ID, prepay
 * ID, signature and timestamp, each set through its own setter.
 */
package com.example.ec_service.utils;

/** 微信预支付信息 */
public class WXResult {
	private String noncestr;
	private String packageValue;
	private String partnerid;
	private String prepayid;
	private String sign;
	private String timestamp;

	public void setNoncestr(String noncestr) {
		this.noncestr = noncestr;
	}

	public void setPackageValue(String packageValue) {
		this.packageValue = packageValue;
	}

	public void setPartnerid(String partnerid) {
		this.partnerid = partnerid;
	}

	public void setPrepayid(String prepayid) {
		this.prepayid = prepayid;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
}
