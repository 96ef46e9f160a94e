/*
 * Serializable reply to a speech post, naming the replier and the replied-to user by id and
 * nickname, with its text, a linked-content field and time.
 */
package com.wellaza.meetyo.entity;

import java.io.Serializable;

public class ReplyEntity implements Serializable{
	
	private static final long serialVersionUID = 5L;

	/**
	 * 主键ID
	 */
	public String replyID;
	
	/**
	 * 随便说ID 
	 */
	public String speechID;
	
	/**
	 * 回复人
	 */
	public String fromU;
	
	/**
	 * 回复人昵称
	 */
	public String fromNKName;
	
	/**
	 * 被回复人
	 */
	public String toU;
	
	/**
	 * 被回复人的昵称
	 */
	public String toNKName;
	
	/**
	 * 回复详情
	 */
	public String desc_;
	
	/**
	 * 回复详情带链接
	 */
	public String img;
	
	/**
	 * 回复时间
	 */
	public String replyDT;

}
