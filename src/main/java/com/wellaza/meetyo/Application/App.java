/*
 * Sets up process-wide services when the application starts, then holds them for the rest of the
 * app. onCreate runs in a fixed order: it initialises Commen, tells Controller's handler to start,
 * starts MeetYoService, builds a LocationClient and hands it to Controller by message, creates the
 * external mix folder, configures the static ImageLoader, loads shared preferences and finally
 * records itself as the singleton. Other code reaches this state through getInstance,
 * getImageLoader, getUserEntity and the public fields, so all of them assume onCreate has already
 * run.
 */
package com.wellaza.meetyo.Application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Message;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.wellaza.meetyo.bds.BDLocation;
import com.wellaza.meetyo.control.Controller;
import com.wellaza.meetyo.control.Event;
import com.wellaza.meetyo.entity.LocationEntity;
import com.wellaza.meetyo.entity.UserEntity;
import com.wellaza.meetyo.service.MeetYoService;
import com.wellaza.meetyo.tools.SharedConfig;
import com.easemob.chatuidemo.Commen;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class App extends Application {
	/**
	 * Built in getUserLocation and passed to Controller; it stays null until onCreate has run.
	 */
	public LocationClient mLocationClient = null;
	private Intent intent;

	public LocationEntity locationEntity;

	public static Context applicationContext;

	/**
	 * Set in onCreate; getInstance returns null to any caller that runs earlier.
	 */
	private static App instance;

	/**
	 * Static so that one configured loader is shared across the process; initImageLoader fills it.
	 */
	private static ImageLoader imageLoader;

	private UserEntity user;
	public boolean isLogin;
	public SharedPreferences shared;

	@Override
	public void onCreate() {
		super.onCreate();
		Commen.getInstance(this);
		System.out.println("APP 已经启动");
		// Sent before the service starts and before the location message below, so Controller's
		// handler gets START_HANDLER queued ahead of GET_USER_LOCATION.
		Controller.handler.obtainMessage(Event.START_HANDLER).sendToTarget();
		intent = new Intent(this, MeetYoService.class);
		startService(intent);
		// 设置百度Lbs地位接口的参数
		getUserLocation();
		// mkdirs also creates missing parent folders, and the exists check skips the call on later
		// launches.
		File cacheFile_mix = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/MeetYo/mix/");
		if (!cacheFile_mix.exists()) {
			cacheFile_mix.mkdirs();
		}
		initImageLoader(this);

		shared = new SharedConfig(this).GetConfig();

		// The field is only null on the first onCreate in a process, so instance ends up as this
		// object.
		if (instance == null) {
			instance = this;
		}
		if (locationEntity == null) {
			locationEntity = new LocationEntity();
		}
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	/**
	 * Limits traced from the builder: memory cache 2 * 1024 * 1024 = 2,097,152 bytes, disc cache
	 * 50 * 1024 * 1024 = 52,428,800 bytes under MeetYo/Cache with at most 100 files, three loader
	 * threads at priority NORM_PRIORITY - 2 = 3, and LIFO order so the most recently requested
	 * image loads first.
	 */
	private void initImageLoader(Context context) {
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
		}
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"MeetYo/Cache");

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).memoryCacheExtraOptions(480, 800) // max width, max height
				.threadPoolSize(3)
				// 线程池内加载的数量
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.discCacheSize(50 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(100) // 缓存的文件数量
				.discCache(new TotalSizeLimitedDiscCache(cacheDir, 50 * 1024 * 1024))
				// 自定义缓存路径
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(
						new BaseImageDownloader(context, 5 * 1000, 30 * 1000)) // connectTimeout (five seconds), readTimeout (thirty seconds)超时时间
				.writeDebugLogs()
				.build();
		// init must run before any displayImage call elsewhere; getImageLoader hands out this same
		// instance.
		imageLoader.init(config);
	}

	public static App getInstance() {
		return instance;
	}

	/**
	 * Returns nothing: it configures a client for high-accuracy bd09ll fixes every 900 ms with
	 * address and direction, registers BDLocation as the listener, then hands the client to
	 * Controller's handler in msg.obj, since nothing in this class starts it.
	 */
	private void getUserLocation() {
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		mLocationClient.registerLocationListener(new BDLocation()); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
		option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
		option.setScanSpan(900); // 设置发起定位请求的间隔时间为900ms
		option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
		option.setNeedDeviceDirect(true); // 返回的定位结果包含手机机头的方向
		mLocationClient.setLocOption(option);

		Message msg = Controller.handler.obtainMessage(Event.GET_USER_LOCATION);
		msg.obj = mLocationClient;
		msg.sendToTarget();

	}

	/**
	 * Creates an empty UserEntity on first access so callers get a non-null object; setUser can
	 * replace it, and after setUser(null) the next call creates a fresh empty one.
	 */
	public UserEntity getUserEntity() {
		if (user == null) {
			user = new UserEntity();
		}
		return user;
	}

	public void setUser(UserEntity user) {
		this.user = user;
	}

}
