/*
 * A single static main-thread Handler dispatches on the Event codes. It starts and stops location
 * clients passed in msg.obj, loads the user's small head image into the home menu, logs into the
 * chat SDK with the stored chat credentials, and swaps the add-friend button background on the
 * other-user screen. START_HANDLER has to be handled before any case that reads the static app
 * field, since only that case assigns it. The home menu and the add-friend button are read from
 * static fields, so the matching screen must already have set them.
 */
package com.wellaza.meetyo.control;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import com.baidu.location.LocationClient;
import com.wellaza.meetyo.Application.App;
import com.wellaza.meetyo.HomeActivity;
import com.wellaza.meetyo.OtherActivity;
import com.wellaza.meetyo.R;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.utils.AppTools;

public class Controller  {
	public static App app;
	@SuppressLint("HandlerLeak")
	public static Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Event.START_HANDLER:
				app = App.getInstance();
				System.out.println("handler 启动了");
				break;
			case Event.GET_USER_LOCATION:
				// msg.obj must hold a LocationClient here and in STOP_LOCATION, or the cast throws
				// ClassCastException.
				LocationClient client = (LocationClient) msg.obj;
				getLoation(client);
				break;
			case Event.STOP_LOCATION:
				LocationClient client_stop = (LocationClient) msg.obj;
				client_stop.stop();
				break;
			case Event.LOGIN_SUCCESS_TO_CHANGE_HEAD_ICON:
					app.getImageLoader().displayImage(app.getUserEntity().path_small,
							(ImageView)HomeActivity.menu.findViewById(R.id.menu_head_icon));
			
				break;
			case Event.LOGIN_HX:
				boolean logedIn = DemoHXSDKHelper.getInstance().isLogined();
				// Logging in only when the SDK reports no session means a repeated LOGIN_HX
				// message does not start a second login.
				if(!logedIn){
					String hX_UserName = app.getUserEntity().HX_UserName;
					String hX_PassWord = app.getUserEntity().HX_PassWord;
					String path_small = app.getUserEntity().path_small;
					AppTools login = new AppTools(app.getApplicationContext());
					login.login(hX_UserName, hX_PassWord,path_small);
				}
				break;
			case Event.IS_FRIEND:
				Resources res = app.getResources();
				Drawable drawable = res.getDrawable(R.drawable.jt_select);
				OtherActivity.addF.setBackground(drawable);
				break;
			case Event.IS_NOT_FRIEND:
				Resources res2 = app.getResources();
				Drawable drawable2 = res2.getDrawable(R.drawable.jiahaoyou_select);
				OtherActivity.addF.setBackground(drawable2);
				break;
			}
		}
	};
	
	/**
	 * Asks the client for a fix and starts it; results go to whatever listener was registered on
	 * that client.
	 */
	protected static void getLoation(LocationClient client) {
		client.requestLocation();
		client.start();
	}
	
	
}
