/*
 * Integer message codes that Controller's handler switches on, one per case; each value must stay
 * distinct or two cases would clash.
 */
package com.wellaza.meetyo.control;

public class Event {
	/** 启动handler */
	public static final int START_HANDLER = 0x0001;
	/** 获取用户地址 */
	public static final int GET_USER_LOCATION = 0x0002;
	/** 停止定位 */
	public static final int STOP_LOCATION = 0x0003;
	/** 登录成功，修改缓存中的用户头像 */
	public static final int LOGIN_SUCCESS_TO_CHANGE_HEAD_ICON = 0x0004;
	/** 登录环信 */
	public static final int LOGIN_HX = 0x0005;
	/** 是好友 */
	public static final int IS_FRIEND = 0x0006;
	/** 不是好友 */
	public static final int IS_NOT_FRIEND = 0x0007;
}
