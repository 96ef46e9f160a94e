/*
 * Serializable user profile holding login data, chat credentials, interests, area and
 * participation maps, and label and photo lists. Setting the thumbnail path through setPathSmall
 * also loads that image asynchronously through the app's image loader. When the load completes,
 * the bitmap is written as a PNG named after userName under /sdcard/MeetYo/userHead. Assigning
 * path_small directly skips the load and the save.
 */
package com.wellaza.meetyo.entity;

import android.graphics.Bitmap;
import android.view.View;

import com.wellaza.meetyo.Application.App;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 用户实体
 */
public class UserEntity implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/********************************* 自定义数据 *********************************/
	public String urlHttp;
	/**
	 * The empty default is what BDLocation treats as no signed-in user; the name also names the
	 * saved head file.
	 */
	public String userName = "";
	public int love_status = -1;

	/********************************* 外层数据 *********************************/
	/**
	 * 源ID
	 */
	public String userid;
	public String nickname;
	public Map<String, Object> lastSpeech;// 最后一条说说
	public String password;
	public String gender;// 性别
	public String birthday;
	public String realname;
	public String email;
	public String HX_UserName;
	public String HX_PassWord;
	public String hasPoint;// 是否已经获取过积分
	public int activated;
	public String point;

	/********************************* 修改数据 *********************************/
	public String modified;// 修改时间
	public String existsPath;
	public String type; // 新建&修改
	/**
	 * 图片源地址
	 */
	public String path;
	/**
	 * 图片缩略图地址
	 */
	public String path_small;

	/**
	 * 图片去掉本地地址
	 */
	public String path_nohttp;

	/**
	 * 缩略图去掉本地地址
	 */
	public String path_small_nohttp;

	/********************************* 个人兴趣数据 *********************************/
	public String movie_type;// 电影爱好
	public String music;// 音乐爱好
	public String book;// 图书爱好
	public String brand;// 潮牌爱好
	public String star;// 明星爱好
	public String tour;// 旅游爱好
	public String sport;// 运动爱好
	public String game;// 游戏爱好
	public String mettle;// 个性爱好
	public String similar;// 相似系数
	public String areaID; // 地址ID集合
	public String job_type;// 工作爱好
	public String food;// 美食爱好

	public String birth_addr;// 个人地址
	public String visit_addr;// 去过地址

	/********************************* 地址数据 *********************************/
	private Map<String, String> area;

	/**
	 * 获取校区,家乡,工作地点
	 * 
	 * @return
	 */
	public Map<String, String> getArea() {
		// The getters here and below return the stored reference as is, which is null until the
		// matching setter runs.
		return area;
	}

	public void setArea(Map<String, String> area) {
		this.area = area;
	}

	/********************************* 是否参与活动 数据 *********************************/
	private Map<String, String> porp;

	public void setPorp(Map<String, String> porp) {
		this.porp = porp;
	}

	public Map<String, String> getPorp() {
		return porp;
	}

	/********************************* 爱好标签数组 *********************************/
	private List<Map<String, String>> lbls;

	public List<Map<String, String>> getLbls() {
		return lbls;
	}

	public void setLbls(List<Map<String, String>> lbls) {
		this.lbls = lbls;
	}

	/********************************* 其他照片数组 *********************************/
	private List<Map<String, String>> imgs;

	public List<Map<String, String>> getImgs() {
		return imgs;
	}

	public void setImgs(List<Map<String, String>> imgs) {
		this.imgs = imgs;
	}

	/**
	 * The only path that triggers the head image download; the public field path_small can be set
	 * without it.
	 */
	public void setPathSmall(String path_small) {
		this.path_small = path_small;
		System.out.println(path_small + " @@@@@@@@@@@@" + this.path_small);
		setUserHead();

	}

	private void setUserHead() {

		// Only a completed load does anything; failed or cancelled loads are ignored, so no file
		// is written for them.
		App.getInstance().getImageLoader()
				.loadImage(path_small, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

						// userName is read when the load finishes, not when it was started; if it
						// is still empty, the file is named ".png".
						saveBitmap2Extra(loadedImage, userName);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
	}

	private void saveBitmap2Extra(Bitmap bitmap, String picName) {
		// The mkdirs result is not checked; a directory that cannot be made shows up as
		// FileNotFoundException below, which returns without writing.
		File dir = new File("/sdcard/MeetYo/userHead");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File("/sdcard/MeetYo/userHead/" + picName + ".png");
		try {
			// createNewFile returns false for an existing file, and the stream opened next
			// overwrites it anyway.
			file.createNewFile();
		} catch (IOException e) {
			System.out.println(e.toString());
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}

		// The quality of 0 is ignored because PNG is lossless.
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Close runs even if flush failed; each error is printed and the method just returns.
		try {
			fOut.close();
			System.out.println("储存路径" + file.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
