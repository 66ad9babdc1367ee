/*
 * Holds the result of one payment as text fields: type, title, content, amount, user id, time,
 * method, order number, status and a dictionary kept as a String. There is only the default
 * constructor, so each field starts null and is set one by one through its setter. toString prints
 * every field, for logging.
 */
package com.example.ec_service.entity;

import java.io.Serializable;

public class PayResultEntity implements Serializable {

	
	private String payType;
	private String payTitle;			//支付标题
	private String payContent;			//支付内容
	/**
	 * The amount is text; nothing here parses or checks it.
	 */
	private String payMoney;				//支付金额
	private String payUserID;			//账户id
	private String payCreateTime;	//支付时间
	private String payPayment;		//支付方式
	private String payOrderID;			//支付订单号
	
	/**
	 * Stored exactly as received; no values are defined or checked here.
	 */
	private String payStatus; //状态
	/**
	 * Holds dictionary data as one String; parsing it is left to the code that reads it.
	 */
	private String payWxInfoStr; //String类型的字典数据
	
	
	public String getPayType() {
		return payType;
	}
	public void setPayType(String payType) {
		this.payType = payType;
	}
	public String getPayTitle() {
		return payTitle;
	}
	public void setPayTitle(String payTitle) {
		this.payTitle = payTitle;
	}
	public String getPayContent() {
		return payContent;
	}
	public void setPayContent(String payContent) {
		this.payContent = payContent;
	}
	public String getPayMoney() {
		return payMoney;
	}
	public void setPayMoney(String payMoney) {
		this.payMoney = payMoney;
	}
	public String getPayUserID() {
		return payUserID;
	}
	public void setPayUserID(String payUserID) {
		this.payUserID = payUserID;
	}
	public String getPayCreateTime() {
		return payCreateTime;
	}
	public void setPayCreateTime(String payCreateTime) {
		this.payCreateTime = payCreateTime;
	}
	public String getPayPayment() {
		return payPayment;
	}
	public void setPayPayment(String payPayment) {
		this.payPayment = payPayment;
	}
	public String getPayOrderID() {
		return payOrderID;
	}
	public void setPayOrderID(String payOrderID) {
		this.payOrderID = payOrderID;
	}
	public String getPayStatus() {
		return payStatus;
	}
	public void setPayStatus(String payStatus) {
		this.payStatus = payStatus;
	}
	public String getPayWxInfoStr() {
		return payWxInfoStr;
	}
	public void setPayWxInfoStr(String payWxInfoStr) {
		this.payWxInfoStr = payWxInfoStr;
	}
	/**
	 * Fields that were never set are printed as "null".
	 */
	@Override
	public String toString() {
		return "PayResultEntity [payType=" + payType + ", payTitle=" + payTitle
				+ ", payContent=" + payContent + ", payMoney=" + payMoney
				+ ", payUserID=" + payUserID + ", payCreateTime="
				+ payCreateTime + ", payPayment=" + payPayment
				+ ", payOrderID=" + payOrderID + ", payStatus=" + payStatus
				+ ", payWxInfoStr=" + payWxInfoStr + "]";
	}
	
	
}
