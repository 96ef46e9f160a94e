/*
 * Serializable speech post with author, content, counts, point flags, a deleted flag and its
 * replies; the like and comment counts are strings that start as "0".
 */
package com.wellaza.meetyo.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SSEntity implements Serializable {
	private static final long serialVersionUID = 2L;
	public String SpeechID;
	/**
	 * 接口昵称
	 */
	public String nickName;
	/**
	 * 接口头像
	 */
	public String headUrl;
	/**
	 * 接口内容
	 */
	public String content;
	/**
	 * 接口时间
	 */
	public String time;
	/**
	 * 赞的数量
	 */
	public String zanNum = "0";
	/**
	 * 评论的数量
	 */
	public String plNum = "0";
	/**
	 * 自定义 用户头像
	 */
	public String userHead;

	/**
	 * 自定义 用户ID
	 */
	public String createUser;

	public String point;
	public String hasPoint;
	public boolean isDele = false;// 是否被删掉
	private List<ReplyEntity> replys;

	/**
	 * Never returns null: with no list set it returns a new empty list each call, so items added
	 * to that list are not kept; attach a list through setReplys.
	 */
	public List<ReplyEntity> getReplys() {
		if (replys == null) {
			return new ArrayList<ReplyEntity>();
		}

		return replys;
	}

	public void setReplys(List<ReplyEntity> replys) {
		this.replys = replys;
	}

}
