/*
 * Holds one skill of a worker, an id and a name; the adapter shows the name in each row and posts
 * the id when that skill is removed.
 */
package com.example.ec_service.entity;

import java.io.Serializable;

public class MySkillItem implements Serializable {

	/**
	 * Sent as the "id" parameter of the removal request.
	 */
	private String mySkillItemID;//技能id
	private String mySkillItemName;//技能名称

	public MySkillItem(){}
	public MySkillItem(String mySkillItemID, String mySkillItemName) {
		this.mySkillItemID = mySkillItemID;
		this.mySkillItemName = mySkillItemName;
	}
	public String getMySkillItemID() {
		return mySkillItemID;
	}
	public void setMySkillItemID(String mySkillItemID) {
		this.mySkillItemID = mySkillItemID;
	}
	public String getMySkillItemName() {
		return mySkillItemName;
	}
	public void setMySkillItemName(String mySkillItemName) {
		this.mySkillItemName = mySkillItemName;
	}

}
