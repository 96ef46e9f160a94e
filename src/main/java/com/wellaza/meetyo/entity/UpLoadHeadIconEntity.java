package com.wellaza.meetyo.entity;

/**
 * Upload reply holding the points earned and the image address, both as strings.
 */
public class UpLoadHeadIconEntity {
	/**
	 * 获取到积分
	 */
	public String score;
	/**
	 * 图片地址
	 */
	public String url;

}
