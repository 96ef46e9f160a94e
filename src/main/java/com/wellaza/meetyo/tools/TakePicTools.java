/*
 * Drives a two-step image pick: takePhoto (gallery) or takeCamera (camera into a timestamped file)
 * starts an activity with request code 3, onResult then hands that image to the system crop
 * activity, and the crop's result comes back through onResult as a 300x300 bitmap. The flag field
 * records which source started the flow and decides both how code 3 is handled and which request
 * code the crop uses (2 for gallery, 100 for camera). Results must therefore reach onResult on the
 * same instance that started them, which also holds the camera file in fileUri.
 */
package com.wellaza.meetyo.tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TakePicTools {
	/**
	 * Set to IS_PHOTPS or IS_CAMERA by the start methods; until one is called it is 0, which
	 * matches neither case.
	 */
	public int flag;
	public static final int PHOTOS = 0;
	public static final int CAMERA = 1;
	public static final int CROP_PIC = 3;
	public static final int IS_PHOTPS = 4;
	public static final int IS_CAMERA = 5;
	public Activity activity;
	public Uri fileUri;
	public static final int CANCAL_PIC = 2;
	public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	public TakePicTools tools;

	public TakePicTools(Activity activity) {
		super();
		this.activity = activity;
	}
    private Uri getOutputMediaFileUri() {
        return Uri.fromFile(getOutputMediaFile());
    }
	private  File getOutputMediaFile(){
		File dirs=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/MeetYo/mix/");
		if(!dirs.exists()){
			dirs.mkdirs();
		}
		// Timestamps go down to the second, so two captures in the same second get the same path.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		return new File(dirs+File.separator+"IMG_"+ timeStamp+".jpg");
		
	}
	private String getPhotoFileName() { 
		Date date = new Date(System.currentTimeMillis());   
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss"); 
		return "min_"+dateFormat.format(date) + ".png";    
	} 

	private void saveMyBitmap(String bitName, Bitmap mBitmap) {
		File f1 = new File("/sdcard/MeetYo/mix");
		if (!f1.exists()) {
			f1.mkdirs();
		}
		File f = new File("/sdcard/MeetYo/mix/" + bitName + ".png");

		try {
			f.createNewFile();
		} catch (IOException e) {
			System.out.println(e.toString());
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		mBitmap.compress(Bitmap.CompressFormat.PNG, 0, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void takePhoto() {
		flag = IS_PHOTPS;
		Intent getImage = new Intent();
		// Before KitKat a generic content chooser is used; from KitKat on, the image is picked
		// straight from the media store.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

			getImage.setAction(Intent.ACTION_GET_CONTENT);
		} else {
			getImage.setAction(Intent.ACTION_PICK);
			getImage.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		}
		getImage.setType("image/*");
		activity.startActivityForResult(getImage, 3);
	}

	public void takeCamera() {
		flag = IS_CAMERA;
		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE); 
        // With EXTRA_OUTPUT the camera writes to this file instead of returning data, so onResult
        // reads the image back through fileUri.
        fileUri = getOutputMediaFileUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		activity.startActivityForResult(intent, 3);
	}

	public void post2ImageView(final Bitmap bp, final ImageView iv) {
		// The Handler binds to the calling thread's looper, so this must be called on a thread
		// that has one, normally the main thread.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				iv.setImageBitmap(bp);
			}
		});
	}

	public Bitmap onResult(int requestCode, int resultCode, Intent data) {
		Bitmap bitmap = null;

		switch (requestCode) {
		// Code 2 is the crop result for a gallery pick.
		case 2:

			if (data != null) {
				bitmap = getPic(data);
			}
			break;
		case 3:
			switch (flag) {
			case IS_PHOTPS:
				if (data != null) {
					startPhotoZoom(data.getData());
				}
				break;
			case IS_CAMERA:
					// No data check here, because the camera output is read from fileUri. A
					// cancelled capture wrote no file, so nothing is cropped.
					if (Activity.RESULT_OK == resultCode) {
						startPhotoZoom(fileUri);
					}
				break;
			}
			break;
		// Code 100 is the crop result for a camera capture; a cancelled crop returns null without
		// output.
		case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
			if (Activity.RESULT_OK == resultCode) {
				if (data != null) {
					bitmap = getPic(data);

				} else {
					System.out.println("data == null");
				}
			} else if (Activity.RESULT_CANCELED == resultCode) {
			} else {
				System.out.println("capture faile");
			}
			break;

		}
		// Null is returned while the flow is still under way (code 3) and for any unknown request
		// code.
		return bitmap;
	}

	private Bitmap getPic(Intent data) {
		Bitmap curbitmap = null;
		Bundle extras = data.getExtras();
		System.out.println(data.getData());
		if (extras != null) {
			try {
				// The crop asked for return-data, so the cropped image arrives as the "data"
				// extra.
				Bitmap photo = extras.getParcelable("data");
				if (photo == null) {
					return null;
				}
				File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/MeetYo/mix/");
				if (!f.exists()) {
					f.mkdirs();
				}
				String path=Environment.getExternalStorageDirectory().getAbsolutePath()+"/MeetYo/mix/"+this.getPhotoFileName();  
				FileOutputStream outStreamz;
				outStreamz = new FileOutputStream(path);
				photo.compress(Bitmap.CompressFormat.PNG, 100, outStreamz);				
				outStreamz.close();
				// The bitmap is saved as min_ plus a yyyyMMddHHmmss stamp and .png, then decoded
				// back from that file; an I/O failure leaves the result null.
				curbitmap=BitmapFactory.decodeFile(path);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return curbitmap;
	}

	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// A 1:1 aspect and a 300x300 output size give a square result.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);

		// If flag matches neither source, no crop is started and the flow ends here.
		switch (flag) {
		case IS_PHOTPS:
			activity.startActivityForResult(intent, 2);
			break;
		case IS_CAMERA:
			activity.startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
			break;
		}
	}
}
