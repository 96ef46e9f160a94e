/*
 * Builds the server endpoint URLs used across the app, each a static method that joins headUrl
 * with a fixed path and, where given, the caller's arguments in path order. Arguments are
 * concatenated exactly as passed. Because headUrl is read on every call, the methods follow any
 * later change to it, whereas imgHeadUrl is fixed from headUrl when the class loads.
 */
package com.wellaza.meetyo.Application;

public class Method {

	/**
	 * Plain string codes; nothing in this class reads them.
	 */
	public static String SMIL = "101";
	public static String WHO_BEA = "102";
	public static String headUrl = "https://server.example:6666";

	/**
	 * Computed once at class initialisation, so a later assignment to headUrl does not change it;
	 * callers append a stored image name, as WhoBeaActivity does with observeP.
	 */
	public static String imgHeadUrl = headUrl+"/images/";

	/**
	 * 创建用户
	 */
	public static String creatUser() {
		return headUrl + "/meetya/ChatUser/Create";
	}

	/**
	 * 获取标签
	 */
	public static String getLable() {
		return headUrl + "/meetya/Label/All//Labels";
	}

	/**
	 * 上传个人头像
	 */
	public static String upLoadHead() {
		return headUrl + "/meetya/UserHeader/Upload";
	}

	/**
	 * 用户名是否存在于环信服务器
	 */
	public static String getHXUsreInfo() {
		return headUrl + "/meetya/ChatUser/Exists/2";
	}

	/**
	 * 获取自己的用户信息
	 */
	public static String getUserInfo() {
		return headUrl + "/meetya/ChatUser/Info";
	}

	/**
	 * 发起简单搜索
	 */
	public static String SurchUser() {
		return headUrl + "/meetya/ChatUser/Search";
	}

	public static String getFriendList() {
		return headUrl + "/meetya/ChatUser/Users/by/hx/name";
	}

	public static String searchByImg() {
		return headUrl + "/meetya/ChatUser/Search/By/Image";
	}

	public static String searchByExistsImg() {
		return headUrl + "/meetya/ChatUser/Search/By/Exists/Image";
	}

	public static String PointOrReport() {
		return headUrl + "/meetya/ChatUser/PointOrReport";
	}

	/**
	 * The page number is fixed at 1 and only the size varies, e.g. reFreshPage(20) ends in
	 * /Search/1/20.
	 */
	public static String reFreshPage(int size) {
		return headUrl + "/meetya/ChatUser/Search/1/" + size;
	}

	/**
	 * 发表一条说说
	 */
	public static String PublishSS() {
		return headUrl + "/meetya/Speech/Publish";
	}

	/**
	 * 获取说说
	 */
	public static String mySS(int page, int size) {
		// Example: mySS(2, 10) returns headUrl + "/meetya/Speech/Speechs/on/2/10".
		return headUrl + "/meetya/Speech/Speechs/on/" + page + "/" + size;
	}

	public static String replySS() {
		return headUrl + "/meetya/Speech/reply/2";
	}

	public static String DoPk(String type) {
		return headUrl + "/meetya/PK/DoPK/" + type;
	}

	/**
	 * Same path as DoPk with DoPK64 in place of DoPK; type is the last segment.
	 */
	public static String DoPk64(String type) {
		return headUrl + "/meetya/PK/DoPK64/" + type;
	}

	/**
	 * Arguments go into the path in the order user, page, size, type: PKRecord("u1", 1, 10, 0)
	 * gives headUrl + "/meetya/PK/mine/u1/1/10/0".
	 */
	public static String PKRecord(String userName, int page, int size, int type) {
		return headUrl + "/meetya/PK/mine/" + userName + "/" + page + "/"
				+ size + "/" + type;
	}

	public static String delPkRecord(String userName, String pkID) {
		return headUrl + "/meetya/PK/remove/from/" + userName + "/" + pkID;
	}

	public static String delSS() {
		return headUrl + "/meetya/Speech/Remove";
	}

	public static String zanSS() {
		return headUrl + "/meetya/Speech/PointReport/0";
	}

	public static String checkSSReply(String speechID) {
		return headUrl + "/meetya/Speech/Select/Speech/Replys/" + speechID;
	}

	public static String changeHeadIcon(String userName) {
		return headUrl + "/meetya/UserHeader/Modify/Portrait/2/" + userName;
	}

	/**
	 * imageIndex is a String appended after the user name as the last segment.
	 */
	public static String delPhoto(String userName, String imageIndex) {
		return headUrl + "/meetya/UserHeader/Remove/Image/2/" + userName + "/"
				+ imageIndex;
	}

	public static String upNewPhoto(String username) {
		return headUrl + "/meetya/UserHeader/Upload/Image/2/" + username;
	}

	public static String changeUserInfo(String username) {
		return headUrl + "/meetya/ChatUser/Modify/Info/2/" + username;
	}

	public static String changeNKname(String username) {
		return headUrl + "/meetya/ChatUser/NKName/2/" + username;
	}

	public static String addLable(String username) {
		return headUrl + "/meetya/Label/Add/2s/102/"
				+ username;
	}

	public static String sendMessage() {
		return headUrl + "/meetya/MMS/NewValidMMS";
	}

	public static String ValidLastMMS() {
		return headUrl + "/meetya/MMS/ValidLastMMS";
	}

	public static String feedBack(String username) {
		return headUrl + "/meetya/System/new/from/" + username;
	}

	public static String changeP() {
		return headUrl + "/meetya/ChatUser/Pwd";
	}

	public static String changePfromSms() {
		return headUrl + "/meetya/ChatUser/Pwd/By/MMS/Code";
	}

	public static String sendMsg4changeP() {
		// Returns the same URL as sendMessage.
		return headUrl + "/meetya/MMS/NewValidMMS";
	}

	public static String location(String userName) {
		return headUrl + "/meetya/area/Move2/" + userName;
	}

	public static String checkZan(String username) {

		return headUrl + "/meetya/ChatUser/Count/PR/0/" + username;
	}

}
