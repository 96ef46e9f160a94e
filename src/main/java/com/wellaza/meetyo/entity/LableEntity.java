/*
 * Label with an id, a name and a selection flag, unchecked by default.
 */
package com.wellaza.meetyo.entity;

/**
 * 标签
 */
public class LableEntity {
	
	/**
	 * 主键
	 */
	public String labelID;
	
	/**
	 * 标签名称
	 */
	public String lblName;
	
	public boolean isChecked = false;
}
