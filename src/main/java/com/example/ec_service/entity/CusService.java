/*
 * Holds one customer-service contact, a name and a phone number, set either through the
 * constructors or the setters, and is Serializable so it can be passed between components.
 */
package com.example.ec_service.entity;

import java.io.Serializable;

/** 在线客服 */
public class CusService implements Serializable {

	private String csName;//客服名称
	private String	csPhoneNum;//客服电话号码
	
	public CusService(){}
	public CusService(String csName, String csPhoneNum) {
		this.csName = csName;
		this.csPhoneNum = csPhoneNum;
	}
	
	public String getCsName() {
		return csName;
	}
	public void setCsName(String csName) {
		this.csName = csName;
	}
	public String getCsPhoneNum() {
		return csPhoneNum;
	}
	public void setCsPhoneNum(String csPhoneNum) {
		this.csPhoneNum = csPhoneNum;
	}
	
}
