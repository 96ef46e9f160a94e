/*
 * Static UI helpers: one reused Toast, mapping of profile codes to a display label or gender icon,
 * age from a birth date string, and loading a network image into an ImageView through the app's
 * shared image loader while keeping each loaded bitmap in a caller's map.
 */
package com.wellaza.meetyo.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaza.meetyo.Application.App;
import com.wellaza.meetyo.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class ToolsUtil {
	/**
	 * One Toast is kept for the whole process, so a new message replaces the one on screen instead
	 * of queuing behind it; it stays tied to the context of the first call.
	 */
	private static Toast mToast;

	public static void showToast(Context context, String content) {
		if (mToast == null) {
			mToast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(content);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}
	public static void showToast(Context context, int Src) {
		// Same as the String version once the string resource id is resolved.
		String content=context.getResources().getString(Src);
		if (mToast == null) {
			mToast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(content);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}
	public static void cancelToast() {
		if (mToast != null) {
			mToast.cancel();
		}
	}

	/**
	 * Codes -1 and 0 map to the same label; any other value, null included, is returned unchanged.
	 */
	public static String setLove_status(String love_status) {
		if ("-1".equals(love_status)) {
			love_status = "保密";
		} else if ("0".equals(love_status)) {
			love_status = "保密";
		} else if ("1".equals(love_status)) {
			love_status = "单身";
		} else if ("2".equals(love_status)) {
			love_status = "热恋";
		} else if ("3".equals(love_status)) {
			love_status = "冷战";
		} else if ("4".equals(love_status)) {
			love_status = "已婚";
		}
		return love_status;
	}

	public static void setGender(String gender, Context c, TextView tv) {
		Resources res = c.getResources();
		Drawable genderDrawable = null;
		// Only "1" selects R.drawable.nan; every other value, null included, selects
		// R.drawable.nv.
		if ("1".equals(gender)) {
			genderDrawable = res.getDrawable(R.drawable.nan);
		} else {
			genderDrawable = res.getDrawable(R.drawable.nv);
		}
		// setCompoundDrawables draws with the bounds as given, so they are set to the drawable's
		// minimum size first.
		genderDrawable.setBounds(0, 0, genderDrawable.getMinimumWidth(),
				genderDrawable.getMinimumHeight());
		tv.setCompoundDrawables(null, null, genderDrawable, null);

	}

	/**
	 * Counts whole years since a yyyy-MM-dd birth date, subtracting one while this year's birthday
	 * is still ahead; an unparseable string throws ParseException.
	 */
	public static int calcAge(String yymmdd) throws ParseException {
		DateFormat d = new SimpleDateFormat("yyyy-MM-dd");
		Date birthday = d.parse(yymmdd);
		Calendar nc = Calendar.getInstance();
		int ny = nc.get(Calendar.YEAR);
		int nm = nc.get(Calendar.MONTH);
		int nd = nc.get(Calendar.DATE);
		Calendar bc = Calendar.getInstance();
		bc.setTime(birthday);
		int by = bc.get(Calendar.YEAR);
		int bm = bc.get(Calendar.MONTH);
		int bd = bc.get(Calendar.DATE);
		int age = ny - by;
		// E.g. born in month 5 on day 20, today month 5 day 10 and 30 years later: age starts at
		// 30, the months tie, 10 is less than 20, so 29 is returned. Both months are zero-based
		// Calendar values, so the comparison holds.
		if (nm < bm) {
			age--;
		} else if (nm == bm) {
			if (nd < bd) {
				age--;
			}
		}
		return age;
	}

	/**
	 * Shows the picture in headIcon, which is the loader's target, so rows that show the same url
	 * each get it. On success the bitmap is also stored in catchBit under the requested url.
	 */
	public static void loadBitmap(final String url, final ImageView headIcon,final Map<String, Bitmap> catchBit) {
		
		DisplayImageOptions options;
		// find_bg is shown while loading, for an empty url and on failure; considerExifParams
		// applies the image's EXIF orientation.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.find_bg) // resource or drawable
		.showImageForEmptyUri(R.drawable.find_bg) // resource or drawable
		.showImageOnFail(R.drawable.find_bg) // resource or drawable
		.cacheInMemory(true)
		.considerExifParams(true)
		.build();
		
		App.getInstance().getImageLoader().displayImage(url, headIcon, options, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,final Bitmap loadedImage) {
				// Failed or cancelled loads leave catchBit untouched.
				catchBit.put(url, loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
				
			}
		});
		
		}
}
