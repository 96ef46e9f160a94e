/*
 * Shows its bitmap cut to a parallelogram whose sides lean 15 degrees, and reacts to clicks only
 * inside that shape. Each onDraw makes an offscreen bitmap the size of the view and fills the
 * outline from setImageShape. It then draws the picture with SRC_IN through the matrix set by
 * calculateBitmapSize, so only pixels inside the outline remain, and copies the result to the
 * view. setOnClickListener keeps the listener so onTouchEvent can fire it itself.
 */
package com.wellaza.meetyo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class MyVIewImage extends ImageView {
	private Path path;
	private float sSide;
	private Paint paint;
	private Matrix matrix;
	/**
	 * 15 degrees in radians.
	 */
	private double radian15 = Math.PI / 12;
	private Bitmap bp;
	private View.OnClickListener listener;

	public MyVIewImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyVIewImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		matrix = new Matrix();
		// 初始化画笔
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		paint.setColor(Color.argb(255, 56, 79, 93));
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		listener = l;
		super.setOnClickListener(l);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		// Only a BitmapDrawable is cut to the shape; no picture, or any other drawable, is drawn
		// as ImageView draws it.
		if (!(drawable instanceof BitmapDrawable)) {
			super.onDraw(canvas);
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		int drawableWidth = drawable.getMinimumWidth();
		int drawableHeight = drawable.getMinimumHeight();
		canvas.drawBitmap(drawRhombus(drawable, bitmap, viewWidth, viewHeight,
				drawableWidth, drawableHeight), 0, 0, paint);
	}

	// 画出平行四边形的图片
	private Bitmap drawRhombus(Drawable dr, Bitmap bitmap, int viewWidth,
			int viewHeight, int drawableWidth, int drawableHeight) {
		Bitmap det = Bitmap.createBitmap(viewWidth, viewHeight,
				Bitmap.Config.ARGB_8888);
		Canvas can = new Canvas(det);
		Paint paint1 = new Paint();
		paint1.setAntiAlias(true);
		paint1.setFilterBitmap(true);
		paint1.setDither(true);
		paint1.setColor(Color.RED);
		setImageShape(viewWidth, viewHeight);
		can.drawPath(path, paint1);
		// SRC_IN keeps the picture only where the filled outline already has pixels.
		paint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		calculateBitmapSize(viewWidth, viewHeight, drawableWidth,
				drawableHeight);
		can.drawBitmap(bitmap, matrix, paint1);
		return det;
	}

	private void setImageShape(int w, int h) {
		// Horizontal lean of a side across the full height: h = 100 gives about 26.8, so the top
		// edge runs from 26.8 to w and the bottom edge from 0 to w - 26.8.
		sSide = (float) (h * Math.tan(radian15));
		if (path == null) {
			path = new Path();
		}
		// The outline is rebuilt for the current size on every draw.
		path.reset();
		path.moveTo(w, 0);
		path.lineTo(w - sSide, h);
		path.lineTo(0, h);
		path.lineTo(sSide, 0);
		path.close();
	}

	private void calculateBitmapSize(int viewWidth, int viewHeight,
			int drawableWidth, int drawableHeight) {
		float scale = 0, dx = 0, dy = 0;
		// Centre-crop: the side that would fall short sets the scale and the other side is
		// centred. A 400x100 picture in a 200x100 view is wider, so scale = 1 and dx = (200 - 400)
		// / 2 = -100, which hides 100 px on each side.
		if (drawableWidth * viewHeight > viewWidth * drawableHeight) {
			scale = (float) viewHeight / (float) drawableHeight;
			dx = (viewWidth - drawableWidth * scale) * 0.5f;
		} else {
			scale = (float) viewWidth / (float) drawableWidth;
			dy = (viewHeight - drawableHeight * scale) * 0.5f;
		}
		matrix.setScale(scale, scale);
		matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			float x = event.getX();
			// These are the bounds of the parallelogram at the touch height, with radian15 (0.262)
			// used as the slope in place of tan 15 degrees (0.268).
			float left = (float) ((getMeasuredHeight() - event.getY()) * radian15);
			float right = (float) (getMeasuredWidth() - event.getY() * radian15);
			if (left < x && x < right) {
				if (listener != null)
					listener.onClick(this);
			}
			break;
		}
		// Consuming every event without calling super skips the standard click handling, so the
		// listener fires only from the test above.
		return true;
	}
}
