/*
 * Grabs the activity window's rendered content as a bitmap, drops the status bar strip from the
 * top and writes the rest as file_name.png under file_path on external storage. The callback gets
 * the file's absolute path only after the stream has been flushed and closed; any exception is
 * printed and the callback is skipped.
 */
package com.wellaza.meetyo.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

public class Cutscreen {
	public static void getAndSaveCurrentImage(Activity at, String file_path,
			String file_name,CutscreenInterface cutscreenInterface) {
		// 1.构建Bitmap
		View view = at.getWindow().getDecorView();   
        // The drawing cache has to be enabled and built before getDrawingCache returns the current
        // frame.
        view.setDrawingCacheEnabled(true);   
        view.buildDrawingCache();   
        Bitmap Bmap = view.getDrawingCache();  
		


		// 2.获取状态栏高度
		Rect frame = new Rect();
		at.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible display frame is taken as the status bar height.
		int statusBarHeight = frame.top;

		// 3.获取屏幕宽高
		int width = at.getWindowManager().getDefaultDisplay().getWidth();
		int height = at.getWindowManager().getDefaultDisplay().getHeight();

		// 4.生成bitmap
		Bitmap bmp = Bitmap.createBitmap(Bmap, 0, statusBarHeight, width, height
				- statusBarHeight);
		// The cache is released only after the crop has been made from it; e.g. with a 50 px
		// status bar on a 1920 px tall display, the crop keeps rows 50 to 1919, which is 1870 px.
		view.destroyDrawingCache();  

		// 5.新建文件夹和输出流，将图片保存到文件夹中
		try {
			String path = getSDCardPath() + "/" + file_path;
			File file_root = new File(path);
			String file_abs_name = path + "/" + file_name + ".png";
			File file_f = new File(file_abs_name);

			if (!file_root.exists()) {
				file_root.mkdirs();
			}
			if (!file_f.exists()) {
				file_f.createNewFile();
			}

			FileOutputStream FOS = new FileOutputStream(file_f);// 获取输出流
			if (null != FOS) {
				try {
					// 6.compress()
					bmp.compress(Bitmap.CompressFormat.PNG, 90, FOS);// 第二个参数是照片质量
					FOS.flush();
				} finally {
					FOS.close();
				}
				cutscreenInterface.done(file_f.getAbsolutePath());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String getSDCardPath() {
		File sdcardDir = null;
		boolean sdcardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdcardExist) {
			sdcardDir = Environment.getExternalStorageDirectory();
		}
		return sdcardDir.toString();
	}
	public static interface CutscreenInterface {
		void done(String file_abs_name);
	}
}
