/*
 * Serializable record of one PK match between an initiator, the observe fields, and a challenger,
 * the challenge fields, with a checked flag for selection that starts false.
 */
package com.wellaza.meetyo.entity;

import java.io.Serializable;

public class His_Who_BeaEntity implements Serializable {

	private static final long serialVersionUID = 3L;
	/**
	 * 主键ID
	 */
	public String pkID;
	
	/**
	 * PK类型
	 */
	public String pkType;
	
	/**
	 * 发起者userID
	 */
	public String observeU;
	
	/**
	 * 发起者昵称
	 */
	public String observeNKName;
	
	public String observeS;
	
	public String observeP;
	
	
	/**
	 * 应战者userID
	 */
	public String challengeU;
	
	/**
	 * 应战者昵称
	 */
	public String challengeNKName;
	
	public String challengeS;
	
	public String challengeP;
	
	public String pkTime;
	
	
	public String del_flag;
	
	public boolean checked = false;

}
