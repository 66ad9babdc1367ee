/*
 * Serializable holder for one message: id, title, source type, content and time. Only type,
 * content and date have getters, which is what NewsAdapter reads. Id and title can be set but are
 * not readable from this class.
 */
package com.example.ec_service.entity;

import java.io.Serializable;

/** 消息 */
public class News implements Serializable {
	private Integer newsID;//消息id
	private String newsTitle;//标题
	private String newsType;//来源类型
	private String newsContent;//内容
	private String newsDate;//时间

	public void setNewsID(Integer newsID) {
		this.newsID = newsID;
	}
	public void setNewsTitle(String newsTitle) {
		this.newsTitle = newsTitle;
	}
	public String getNewsType() {
		return newsType;
	}
	public void setNewsType(String newsType) {
		this.newsType = newsType;
	}
	public String getNewsContent() {
		return newsContent;
	}
	public void setNewsContent(String newsContent) {
		this.newsContent = newsContent;
	}
	public String getNewsDate() {
		return newsDate;
	}
	public void setNewsDate(String newsDate) {
		this.newsDate = newsDate;
	}
}
