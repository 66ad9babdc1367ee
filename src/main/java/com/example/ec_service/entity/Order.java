/*
 * Holds one order as plain fields: address, times, remark, customer details, repair type, payment,
 * status, amounts, pictures, district and whether the order has been reviewed. Every field except
 * the id is a String, and no method parses or checks it, so dates and money stay in the form they
 * arrived in. The three-argument constructor fills only the address, reach time and remark, and
 * the full constructor fills every field but orderIsMsged. toString prints all the fields for
 * logging.
 */
package com.example.ec_service.entity;

import java.io.Serializable;

public class Order  implements Serializable {
	/**
	 * Integer, not int, so an order built by the no-argument or three-argument constructor has a
	 * null id and not 0.
	 */
	private Integer orderID;//订单id
	private String orderNum;//订单号
	private String orderAddress;//订单地址
	/**
	 * Kept as text; nothing here converts it to a date.
	 */
	private String orderReachTime;//预计到达时间
	private String orderCreateTime;//订单创建时间
	private String orderRemark;//订单备注
	private String orderDate;//订单日期
	
	//用户相关信息
	private String orderCusHeaderUrl;//用户头像url
	private String orderCustomerName;//用户名称
	//订单状态
	private String orderRepairType;//订单维修类型
	private String orderPayment;//订单支付方式
	private String orderStatus;//订单状态
	//金额
	private String orderTotalMoney;//订单金额
	//订单完成时间
	private String orderFinishedTime;//订单完成时间
	//用户电话
	private String orderCusPhoneNum;//用户电话
	//所有的订单描述图片
	private String orderDesPics;//所有订单描述图片
	
	//区域名称
	private String orderDistrictName;
	//是否已经点评了
	private String orderIsMsged;//是否点评
	
	//工作报价
	private String orderWorkPrice;
	//材料报价
	private String orderMaterialPrice;
	
	public Order(){}
	/**
	 * Leaves every other field null, including the id and the status.
	 */
	public Order(String orderAddress, String orderReachTime, String orderRemark) {
		this.orderAddress = orderAddress;
		this.orderReachTime = orderReachTime;
		this.orderRemark = orderRemark;
	}
	
	/**
	 * Set only through this setter, because neither constructor takes the reviewed flag.
	 */
	public String getOrderIsMsged() {
		return orderIsMsged;
	}
	
	public void setOrderIsMsged(String orderIsMsged) {
		this.orderIsMsged = orderIsMsged;
	}
	
	public Integer getOrderID() {
		return orderID;
	}
	
	public void setOrderID(Integer orderID) {
		this.orderID = orderID;
	}
	
	public String getOrderNum() {
		return orderNum;
	}
	
	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}
	
	public String getOrderAddress() {
		return orderAddress;
	}
	
	public void setOrderAddress(String orderAddress) {
		this.orderAddress = orderAddress;
	}
	
	public String getOrderReachTime() {
		return orderReachTime;
	}
	
	public void setOrderReachTime(String orderReachTime) {
		this.orderReachTime = orderReachTime;
	}
	
	public String getOrderCreateTime() {
		return orderCreateTime;
	}
	
	public void setOrderCreateTime(String orderCreateTime) {
		this.orderCreateTime = orderCreateTime;
	}
	
	public String getOrderRemark() {
		return orderRemark;
	}
	
	public void setOrderRemark(String orderRemark) {
		this.orderRemark = orderRemark;
	}
	
	public String getOrderDate() {
		return orderDate;
	}
	
	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}
	
	public String getOrderCusHeaderUrl() {
		return orderCusHeaderUrl;
	}
	
	public void setOrderCusHeaderUrl(String orderCusHeaderUrl) {
		this.orderCusHeaderUrl = orderCusHeaderUrl;
	}
	
	public String getOrderCustomerName() {
		return orderCustomerName;
	}
	
	public void setOrderCustomerName(String orderCustomerName) {
		this.orderCustomerName = orderCustomerName;
	}
	
	public String getOrderRepairType() {
		return orderRepairType;
	}
	
	public void setOrderRepairType(String orderRepairType) {
		this.orderRepairType = orderRepairType;
	}
	
	public String getOrderPayment() {
		return orderPayment;
	}
	
	public void setOrderPayment(String orderPayment) {
		this.orderPayment = orderPayment;
	}
	
	public String getOrderStatus() {
		return orderStatus;
	}
	
	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}
	
	/**
	 * Money is held as text, so any sum or comparison needs a conversion by the caller.
	 */
	public String getOrderTotalMoney() {
		return orderTotalMoney;
	}
	
	public void setOrderTotalMoney(String orderTotalMoney) {
		this.orderTotalMoney = orderTotalMoney;
	}
	
	public String getOrderFinishedTime() {
		return orderFinishedTime;
	}
	
	public void setOrderFinishedTime(String orderFinishedTime) {
		this.orderFinishedTime = orderFinishedTime;
	}
	
	public String getOrderCusPhoneNum() {
		return orderCusPhoneNum;
	}
	
	public void setOrderCusPhoneNum(String orderCusPhoneNum) {
		this.orderCusPhoneNum = orderCusPhoneNum;
	}
	
	public String getOrderDistrictName() {
		return orderDistrictName;
	}
	
	public void setOrderDistrictName(String orderDistrictName) {
		this.orderDistrictName = orderDistrictName;
	}
	
	/**
	 * All description pictures are held in one String; this class does not define how they are
	 * separated.
	 */
	public String getOrderDesPics() {
		return orderDesPics;
	}
	
	public void setOrderDesPics(String orderDesPics) {
		this.orderDesPics = orderDesPics;
	}
	
	/**
	 * The work quote and the material quote are kept apart from orderTotalMoney; no method here
	 * adds them up.
	 */
	public String getOrderWorkPrice() {
		return orderWorkPrice;
	}
	
	public void setOrderWorkPrice(String orderWorkPrice) {
		this.orderWorkPrice = orderWorkPrice;
	}
	
	public String getOrderMaterialPrice() {
		return orderMaterialPrice;
	}
	
	public void setOrderMaterialPrice(String orderMaterialPrice) {
		this.orderMaterialPrice = orderMaterialPrice;
	}
	
	/**
	 * Takes every field in declaration order except orderIsMsged, which stays null until
	 * setOrderIsMsged is called.
	 */
	public Order(Integer orderID, String orderNum, String orderAddress,
			String orderReachTime, String orderCreateTime, String orderRemark,
			String orderDate, String orderCusHeaderUrl, String orderCustomerName,
			String orderRepairType, String orderPayment, String orderStatus,
			String orderTotalMoney, String orderFinishedTime,
			String orderCusPhoneNum, String orderDistrictName,
			String orderDesPics, String orderWorkPrice,
			String orderMaterialPrice) {
		super();
		this.orderID = orderID;
		this.orderNum = orderNum;
		this.orderAddress = orderAddress;
		this.orderReachTime = orderReachTime;
		this.orderCreateTime = orderCreateTime;
		this.orderRemark = orderRemark;
		this.orderDate = orderDate;
		this.orderCusHeaderUrl = orderCusHeaderUrl;
		this.orderCustomerName = orderCustomerName;
		this.orderRepairType = orderRepairType;
		this.orderPayment = orderPayment;
		this.orderStatus = orderStatus;
		this.orderTotalMoney = orderTotalMoney;
		this.orderFinishedTime = orderFinishedTime;
		this.orderCusPhoneNum = orderCusPhoneNum;
		this.orderDistrictName = orderDistrictName;
		this.orderDesPics = orderDesPics;
		this.orderWorkPrice = orderWorkPrice;
		this.orderMaterialPrice = orderMaterialPrice;
	}
	@Override
	public String toString() {
		// Prints every field, orderIsMsged included, and a field that was never set shows as
		// "null".
		return "Order [orderID=" + orderID + ", orderNum=" + orderNum
				+ ", orderAddress=" + orderAddress + ", orderReachTime="
				+ orderReachTime + ", orderCreateTime=" + orderCreateTime
				+ ", orderRemark=" + orderRemark + ", orderDate=" + orderDate
				+ ", orderCusHeaderUrl=" + orderCusHeaderUrl
				+ ", orderCustomerName=" + orderCustomerName
				+ ", orderRepairType=" + orderRepairType + ", orderPayment="
				+ orderPayment + ", orderStatus=" + orderStatus
				+ ", orderTotalMoney=" + orderTotalMoney
				+ ", orderFinishedTime=" + orderFinishedTime
				+ ", orderCusPhoneNum=" + orderCusPhoneNum
				+ ", orderDistrictName=" + orderDistrictName + ", orderDesPics="
				+ orderDesPics + ", orderIsMsged=" + orderIsMsged
				+ ", orderWorkPrice=" + orderWorkPrice + ", orderMaterialPrice="
				+ orderMaterialPrice + "]";
	}
	
}
