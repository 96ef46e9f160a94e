/*
 * Base class for the app's screens. onCreate gives subclasses, through public fields, the shared
 * App, a dialog builder, a progress dialog, an HTTP client with an 11 second timeout and a context
 * alias. loginMethod runs a two-step login: a POST of the credentials and, on key "1", a GET of
 * the full profile, parsed into the UserEntity that saveLoginInfo created. The parse helpers map
 * the server's user JSON onto UserEntity fields, maps and lists. Events are posted to
 * Controller.handler for LOGIN_HX and for the location update, and showShare opens a one-key share
 * panel for a local image.
 */
package com.wellaza.meetyo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.wellaza.meetyo.Application.App;
import com.wellaza.meetyo.Application.Method;
import com.wellaza.meetyo.control.Controller;
import com.wellaza.meetyo.control.Event;
import com.wellaza.meetyo.entity.ReplyEntity;
import com.wellaza.meetyo.entity.UserEntity;
import com.wellaza.meetyo.tools.ToolsUtil;
import com.wellaza.meetyo.view.CustomDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends FragmentActivity {
	public App app;
	public AsyncHttpClient client;
	public UserEntity user;
	public CustomDialog.Builder ibuilder;
	public Context context;
	public ProgressDialog pd;
	public Map<String, String> values = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set; subclasses call super.onCreate
		// before setContentView, so this runs in time.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置无标题
		this.app = App.getInstance();
		ibuilder = new CustomDialog.Builder(this);
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		client = new AsyncHttpClient();
		// Timeout is given in milliseconds: 11 * 1000 = 11000 ms, so 11 seconds.
		client.setTimeout(11 * 1000);
		// Alias for this activity, used by the anonymous handlers below, where a bare this would
		// be the handler.
		context = this;
	}

	public void loginMethod(final String userName, final String psw,
			final RequestParams params) {

		// Any earlier username and password are removed first, so a reused params object carries
		// only the values passed now.
		params.remove("username");
		params.remove("password");

		params.add("username", userName);
		params.add("password", psw);

		client.post(Method.getHXUsreInfo(), params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						pd.setMessage("登录中...");
						pd.show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(new String(
									responseBody));
							String key = jsonObject.optString("key");

							// On "-101" the server's message is shown, the login screen is opened
							// unless one is already open, and the main screen is closed. Keys
							// other than "-101" and "1" only end in the progress dialog being
							// dismissed.
							if (key.equals("-101")) {// error
								ToolsUtil.showToast(context,
										jsonObject.getString("result"));
								if (LoginActivity.loginActivity == null) {
									Intent i = new Intent(context,
											LoginActivity.class);
									context.startActivity(i);
								}
								if (MainActivity.mainActivity != null) {
									MainActivity.mainActivity.finish();
								}
							} else if (key.equals("1")) {// success
								// This must come before the profile request, because it creates
								// the UserEntity that parseUserInfo later fills.
								saveLoginInfo(jsonObject, userName, psw);
								// A fresh local client that shadows the field; it does not get the
								// 11 second timeout set in onCreate.
								AsyncHttpClient client = new AsyncHttpClient();
								client.get(Method.getUserInfo() + "/" + userName,
										new AsyncHttpResponseHandler() {

											@Override
											public void onStart() {
												pd.setMessage("正在登陆");
											}

											@Override
											public void onSuccess(
													int statusCode,
													Header[] headers,
													byte[] responseBody) {
												JSONObject jsonObject;
												try {
													jsonObject = new JSONObject(
															new String(
																	responseBody));
													// After parsing, the home screen is opened, the
													// location update is requested, and any open login
													// or main screen is finished.
													parseUserInfo(jsonObject);
													Intent i = new Intent(
															context,
															HomeActivity.class);
													context.startActivity(i);
													ToolsUtil
															.showToast(context,
																	"登陆成功");
													changeLoginPlace();
													if (LoginActivity.loginActivity != null) {
														LoginActivity.loginActivity.finish();
													}
													if (MainActivity.mainActivity != null) {
														MainActivity.mainActivity.finish();
													}
												} catch (JSONException e) {
													// Undoes the logged-in flag that saveLoginInfo
													// stored both in memory and in preferences.
													e.printStackTrace();
													// Without the user's info the login is not kept.
													app.isLogin = false;
													app.shared.edit().putBoolean("isLogin", false).commit();
													ToolsUtil.showToast(context, "网络错误请重试");
													if (LoginActivity.loginActivity == null) {
														context.startActivity(new Intent(context, LoginActivity.class));
													}
													if (MainActivity.mainActivity != null) {
														MainActivity.mainActivity.finish();
													}
												}
											}

											@Override
											public void onFinish() {

											}
										});
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToolsUtil.showToast(context, "网络错误请重试");
						}
					}

					@Override
					public void onFinish() {
						pd.dismiss();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						ToolsUtil.showToast(context, "网络错误请重试");
					}
				});
	}

	/**
	 * Fills this.user, so it needs saveLoginInfo to have run first; called on a null user it
	 * throws. It then hands the user to App and posts LOGIN_HX to Controller.handler.
	 */
	public void parseUserInfo(JSONObject jsonObject) throws JSONException {
		fillUserEntity(jsonObject, this.user);
		this.user.setPathSmall(this.user.path_small);
		this.app.setUser(this.user);
		Message msg = Controller.handler.obtainMessage();
		msg.what = Event.LOGIN_HX;
		msg.sendToTarget();
	}

	/**
	 * Every getString throws if its key is missing, and commit comes last, so a failed parse
	 * leaves the stored preferences unchanged. The stored name is the one the user typed, not the
	 * server's "username".
	 */
	public void saveLoginInfo(JSONObject jsonObject, String userName,
			String psw) throws JSONException {
		this.user = new UserEntity();
		JSONObject ob = jsonObject.getJSONObject("result");
		this.user.HX_UserName = ob.getString("hx_username");
		this.user.HX_PassWord = ob.getString("hx_password");
		this.user.userName = ob.getString("username");
		SharedPreferences.Editor edit = app.shared.edit();
		edit.putString("userName", userName);
		edit.putString("password", psw);
		this.app.isLogin = true;
		edit.putBoolean("isLogin", this.app.isLogin);
		edit.commit();
	}

	/**
	 * An empty array yields an empty list; one malformed element throws and no list is returned.
	 */
	public ArrayList<UserEntity> parseUser(JSONArray jsonArray)
			throws JSONException {
		ArrayList<UserEntity> list = new ArrayList<UserEntity>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject object = jsonArray.getJSONObject(i);
			UserEntity entity = parseUser(object);
			list.add(entity);
		}
		return list;
	}

	public UserEntity parseUser(JSONObject object) throws JSONException {
		UserEntity entity = new UserEntity();
		fillUserEntity(object, entity);
		return entity;
	}

	/**
	 * Every listed object, array and string key is required; a missing one throws JSONException
	 * and leaves the entity partly filled. The URL fields join url_prefix and the head paths, so a
	 * prefix "p/" with path_small "a.jpg" gives path_small "p/a.jpg", while the *_nohttp fields
	 * keep the bare path.
	 */
	private void fillUserEntity(JSONObject object, UserEntity entity)
			throws JSONException {
		JSONObject prop = object.getJSONObject("prop");
		JSONObject head = object.getJSONObject("head");
		JSONObject area = object.getJSONObject("area");
		JSONObject latestSpeech = object.getJSONObject("latestSpeech");
		JSONArray lbls = object.getJSONArray("lbls");
		JSONArray imgs = object.getJSONArray("imgs");

		entity.lastSpeech = parseLastSpeech(latestSpeech);

		entity.urlHttp = object.getString("url_prefix");
		entity.userName = object.getString("username");
		entity.userid = object.getString("userid");
		entity.nickname = object.getString("nickname");
		entity.type = object.getString("type");
		entity.path_small = object.getString("url_prefix")
				+ head.getString("path_small");
		entity.path = object.getString("url_prefix")
				+ head.getString("path_header");
		entity.path_nohttp = head.getString("path_header");
		entity.path_small_nohttp = head.getString("path_small");
		entity.existsPath = head.getString("path_header");
		entity.HX_UserName = object.getString("hx_username");
		entity.hasPoint = object.getString("hasPoint");
		entity.point = object.getString("point");
		entity.gender = prop.getString("gender");
		entity.birthday = prop.getString("birthday");
		entity.similar = object.getString("similar");

		// Each image object becomes a map of all its keys; getString turns non-string values into
		// their string form.
		List<Map<String, String>> imgList = new ArrayList<Map<String, String>>();
		Iterator<String> keys;
		for (int i = 0; i < imgs.length(); i++) {
			JSONObject jb = imgs.getJSONObject(i);
			keys = jb.keys();
			Map<String, String> img = new HashMap<String, String>();
			while (keys.hasNext()) {
				String name = keys.next();
				img.put(name, jb.getString(name));
			}
			imgList.add(img);
		}

		entity.setImgs(imgList);

		Map<String, String> props = new HashMap<String, String>();
		keys = prop.keys();
		while (keys.hasNext()) {
			String name = keys.next();
			// Empty prop values are shown as "保密" in the map, while gender and birthday above keep
			// the raw empty string.
			if ("".equals(prop.getString(name))) {
				props.put(name, "保密");// 添加数据
			} else {
				props.put(name, prop.getString(name));// 添加数据
			}
		}
		entity.setPorp(props);

		Map<String, String> areaMap = new HashMap<String, String>();
		keys = area.keys();
		while (keys.hasNext()) {
			String name = keys.next();
			areaMap.put(name, area.getString(name));// 添加数据
		}
		entity.setArea(areaMap);

		List<Map<String, String>> lblList = new ArrayList<Map<String, String>>();
		for (int j = 0; j < lbls.length(); j++) {
			JSONObject jb = lbls.getJSONObject(j);
			Map<String, String> lblMap = new HashMap<String, String>();
			keys = jb.keys();
			while (keys.hasNext()) {
				String name = keys.next();
				lblMap.put(name, jb.getString(name));// 添加数据
			}
			lblList.add(lblMap);
		}
		entity.setLbls(lblList);
	}

	/**
	 * An empty JSON object gives an empty map, so callers must check the map before reading its
	 * keys. Otherwise the map holds the speech fields, the content and pubTime from "speech", the
	 * replies and the reply count.
	 */
	public Map<String, Object> parseLastSpeech(JSONObject lastSpeech)
			throws JSONException {

		Map<String, Object> lsp = new HashMap<String, Object>();

		if (lastSpeech.length() != 0) {
			lsp.put("point", lastSpeech.getString("point"));
			lsp.put("createUser", lastSpeech.getString("createUser"));
			lsp.put("speechID", lastSpeech.getString("speechID"));
			lsp.put("hasPoint", lastSpeech.getString("hasPoint"));

			JSONObject speech = lastSpeech.getJSONObject("speech");
			lsp.put("content", speech.getString("content"));
			lsp.put("pubTime", speech.getString("pubTime"));

			List<ReplyEntity> replys = new ArrayList<ReplyEntity>();
			JSONArray reply = lastSpeech.getJSONArray("reply");
			for (int i = 0; i < reply.length(); i++) {
				ReplyEntity replyEntity = new ReplyEntity();
				replyEntity.desc_ = reply.getJSONObject(i).getString("desc_");
				replyEntity.speechID = reply.getJSONObject(i).getString(
						"speechID");
				replyEntity.replyID = reply.getJSONObject(i).getString(
						"replyID");
				replyEntity.replyDT = reply.getJSONObject(i).getString(
						"replyDT");
				replyEntity.fromU = reply.getJSONObject(i).getString(
						"fromU");
				replyEntity.toU = reply.getJSONObject(i).getString(
						"toU");
				replyEntity.fromNKName = reply.getJSONObject(i).getString(
						"fromNKName");
				replyEntity.img = reply.getJSONObject(i).getString("img");
				replyEntity.toNKName = reply.getJSONObject(i).getString(
						"toNKName");
				// Inserting at index 0 reverses the server's order: replies r1, r2, r3 end up as
				// r3, r2, r1.
				replys.add(0, replyEntity);
			}

			lsp.put("replys", replys);
			// The count is stored as a string, e.g. three replies give "3".
			lsp.put("replyNum", "" + reply.length());
			return lsp;
		} else {
			return lsp;
		}
	}

	private void changeLoginPlace() {
		// Carries the app's location client as the message object for the handler.
		Message msg = Controller.handler.obtainMessage(Event.GET_USER_LOCATION);
		msg.obj = app.mLocationClient;
		msg.sendToTarget();
	}

	public void showShare(String path) {

		// The share SDK is initialized before the share panel is built and shown.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle(getString(R.string.app_name));
		// titleUrl跳转链接
		oks.setTitleUrl("http://www.share-site.example");
		// text是分享文本
		oks.setText("用觅颜就是这么自信");
		// imagePath是图片的本地路径
		oks.setImagePath(path);
		oks.setUrl("http://www.share-site.example");
		// comment是对这条分享的评论
		oks.setComment("用觅颜就是这么自信");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://www.share-site.example");
		// 启动分享GUI
		oks.show(this);
	}

}
