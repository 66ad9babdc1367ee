/*
 * Holds a user's profile and ratings: avatar URL, name, number of finished orders and four rating
 * values. The rating values are Strings and the order count is an int, so a User built with the
 * no-argument constructor has null ratings and a count of 0. The full constructor sets all seven
 * fields in declaration order; the setters can change any field afterwards.
 */
package com.example.ec_service.entity;

import java.io.Serializable;

/** 用户数据模型类 */
public class User implements Serializable {
	private String userHeaderUrl;//用户头像url
	private String userName;//用户名称
	/**
	 * A primitive int, so it reads 0 rather than null when it was never set.
	 */
	private int userFinishedOrderNum;//完成订单数
	/**
	 * The ratings are kept as text; nothing here parses them or limits their range.
	 */
	private String userSatisfiedRating;//满意度评分
	private String userReachRating;//及时到达 评分
	private String userServiceRating;//服务效果 评分
	private String userServiceAttitude;//服务态度 评分
	
	public User(){}
	/**
	 * The parameters follow the field order, with the finished-order count as the third argument.
	 */
	public User(String userHeaderUrl, String userName,
			int userFinishedOrderNum,
			String userSatisfiedRating, String userReachRating,
			String userServiceRating, String userServiceAttitude) {
		this.userHeaderUrl = userHeaderUrl;
		this.userName = userName;
		this.userFinishedOrderNum = userFinishedOrderNum;
		this.userSatisfiedRating = userSatisfiedRating;
		this.userReachRating = userReachRating;
		this.userServiceRating = userServiceRating;
		this.userServiceAttitude = userServiceAttitude;
	}

	public String getUserHeaderUrl() {
		return userHeaderUrl;
	}
	public void setUserHeaderUrl(String userHeaderUrl) {
		this.userHeaderUrl = userHeaderUrl;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public int getUserFinishedOrderNum() {
		return userFinishedOrderNum;
	}
	public void setUserFinishedOrderNum(int userFinishedOrderNum) {
		this.userFinishedOrderNum = userFinishedOrderNum;
	}

	public String getUserSatisfiedRating() {
		return userSatisfiedRating;
	}
	public void setUserSatisfiedRating(String userSatisfiedRating) {
		this.userSatisfiedRating = userSatisfiedRating;
	}
	public String getUserReachRating() {
		return userReachRating;
	}
	public void setUserReachRating(String userReachRating) {
		this.userReachRating = userReachRating;
	}
	public String getUserServiceRating() {
		return userServiceRating;
	}
	public void setUserServiceRating(String userServiceRating) {
		this.userServiceRating = userServiceRating;
	}
	public String getUserServiceAttitude() {
		return userServiceAttitude;
	}
	public void setUserServiceAttitude(String userServiceAttitude) {
		this.userServiceAttitude = userServiceAttitude;
	}
	
	
}
