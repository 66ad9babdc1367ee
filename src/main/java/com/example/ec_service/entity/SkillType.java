/*
 * Holds one skill type: a numeric id, an icon URL and a display name. The id is an Integer, so it
 * stays null under the no-argument constructor, and toString prints all three fields.
 */
package com.example.ec_service.entity;

import java.io.Serializable;

/** 技能类型 */
public class SkillType  implements Serializable {

	private Integer stID;//技能类型id
	private String stTypeIconUrl;//技能类型图标url
	private String stTypeName;//技能类型名称

	public SkillType(){}
	public SkillType(Integer stID, String stTypeIconUrl, String stTypeName) {
		this.stID = stID;
		this.stTypeIconUrl = stTypeIconUrl;
		this.stTypeName = stTypeName;
	}

	public Integer getStID() {
		return stID;
	}
	/**
	 * The parameter is named differently from the field, so the assignment needs no this prefix.
	 */
	public void setStID(Integer sTID) {
		stID = sTID;
	}
	public String getStTypeIconUrl() {
		return stTypeIconUrl;
	}
	public void setStTypeIconUrl(String stTypeIconUrl) {
		this.stTypeIconUrl = stTypeIconUrl;
	}
	public String getStTypeName() {
		return stTypeName;
	}
	public void setStTypeName(String stTypeName) {
		this.stTypeName = stTypeName;
	}
	
	@Override
	public String toString() {
		return "SkillType [stID=" + stID + ", stTypeIconUrl=" + stTypeIconUrl
				+ ", stTypeName=" + stTypeName + "]";
	}
	
}
