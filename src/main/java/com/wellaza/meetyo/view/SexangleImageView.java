/*
 * Draws its bitmap bp masked to a hexagon (flag 1) or a circle (flag 2). onDraw scales bp to a
 * square of the view's smaller side and passes it to createCircleImage, which fills the shape on a
 * fresh bitmap and draws the picture over it with SRC_IN so only the shape keeps pixels. Unless
 * the size is exact, onMeasure sizes the view from bp plus padding, so bp must be set before
 * measuring and drawing; the XML constructors leave it null. A press inside a central circle calls
 * the registered OnTouchIm.
 */
package com.wellaza.meetyo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class SexangleImageView extends ImageView {

	private int mHeight;
	private int mWidth;
	private int centreX;
	private int centreY;
	private float halfSide;
	private int mLenght;
	private Paint paint;
	private float apothem;
	private float topOffset;
	private OnTouchIm im;//定义OnTouch功能的接口变量
	private Bitmap bp; // 六边形图片的bitmap
	/**
	 * 1 draws a hexagon centred on the view's height and 2 draws a circle. Any other value draws
	 * no picture.
	 */
	private int flag = 2; // 标识位，1代表正六边形，2代表圆形图片
	private int type;

	/**
	 * Only this constructor sets bp and can choose the shape.
	 */
	public SexangleImageView(Context context, Bitmap bp, int flag) {
		super(context);
		this.bp = bp;
		this.flag = flag;
	}
	public SexangleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SexangleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mWidth = getWidth(); // 宽度
		mHeight = getHeight(); // 高度
		centreX = mWidth / 2; // 六边形中心点X坐标 
		centreY = mHeight / 2; // 六边形中心点Y坐标
		// Half the width is used as the hexagon's side, so the hexagon spans the full width.
		mLenght = mWidth / 2; // 六边形边长 
		if (paint == null) {
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.argb(255, 56, 79, 93));
			paint.setAlpha(200);
		}
		if (flag == 1) {
			int min = Math.min(mWidth, mHeight);
			// A scaled square copy is drawn; bp, and so getPic, keeps the picture as given.
			canvas.drawBitmap(createCircleImage(Bitmap.createScaledBitmap(bp, min, min, false), min),
					0, (mHeight - min) / 2, null);
		} else if (flag == 2) {
			int min = Math.min(mWidth, mHeight);
			canvas.drawBitmap(createCircleImage(Bitmap.createScaledBitmap(bp, min, min, false), min),
					0, 0, null);
		}
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// 从期望的模式中获取了期望的长宽
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		// EXACTLY takes the given size; AT_MOST takes the picture plus padding, capped by the
		// given size.
		if (widthMode == MeasureSpec.EXACTLY) {
			// 确切的值
			mWidth = widthSize;
		} else {
			// 如果该view包含图片或者文字
			int desiredByImg = getPaddingLeft() + getPaddingRight()
					+ bp.getWidth();
			// UNSPECIFIED mode takes the picture's size. The same holds for the height below.
			if (widthMode == MeasureSpec.AT_MOST) {
				mWidth = Math.min(desiredByImg, widthSize);
			} else {
				mWidth = desiredByImg;
			}
		}
		// 获得设置高度的高度模式
		widthMode = MeasureSpec.getMode(heightMeasureSpec);
		// 获得我的高度
		widthSize = MeasureSpec.getSize(heightMeasureSpec);
		// From here the width variables are reused for the height spec.
		if (widthMode == MeasureSpec.EXACTLY) {
			mHeight = widthSize;
		} else {
			// 如果我包含图片或者文字
			int desiredByImg = getPaddingTop() + getPaddingBottom()
					+ bp.getHeight();
			if (widthMode == MeasureSpec.AT_MOST) {
				mHeight = Math.min(desiredByImg, widthSize);
			} else {
				mHeight = desiredByImg;
			}
		}

		setMeasuredDimension(mWidth, mHeight);
	}
	/**
	 * 使六边形发生颜色的改变
	 */
	public void changeColor(){
		// paint is created in the first onDraw, so this method and the two below need a prior
		// draw.
		paint.setColor(Color.argb(255, 252, 248, 144));
		invalidate();
	}
	/**
	 * 使六边形颜色闪烁
	 */
	public void colorBlink(){
		// Toggles between the two colours: any colour other than the dark one becomes dark, and
		// dark becomes the light one.
		if(paint.getColor() != Color.argb(255, 56, 79, 93)){
			paint.setColor(Color.argb(255, 56, 79, 93));
			invalidate();
		}else {
			paint.setColor(Color.argb(255, 252, 248, 144));
			invalidate();
		}		
	}
	/**
	 * 使六边形退回颜色
	 */
	public void colorBack(){
		paint.setColor(Color.argb(255, 56, 79, 93));
		invalidate();
	}
	
	public void changeBitmap(Bitmap bp){
		// Unlike setCircleImage, this does not invalidate, so the new picture shows on the next
		// redraw.
		this.bp= bp;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			float length = (getWidth() / 2f);
			// This is the squared radius of the circle inscribed in a hexagon of side w/2: w = 200
			// gives 7500, a radius of about 86.6.
			float dis = length * length * 3 / 4;
			float temp = (event.getX() - getWidth() / 2)
					* (event.getX() - getWidth() / 2)
					+ (event.getY() - getHeight() / 2)
					* (event.getY() - getHeight() / 2);
			if (temp <= dis) {
				paint.setColor(Color.BLUE);
				paint.setAlpha(200);
				if(im!=null){
					this.im.doS(this);
				}				
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Release resets the colour whether or not the press was inside the circle.
			paint.setColor(Color.argb(255, 56, 79, 93));
			paint.setAlpha(200);
			invalidate();
			break;
		}
		// Every event is consumed, so no standard click handling runs.
		return true;
	}

	public void setListener(OnTouchIm im){
		this.im = im;
	}
	
	/**
	 * 切换图片
	 * @param src 传入图片
	 */
	public void setCircleImage(Bitmap src) {
		this.bp = src;
		invalidate();
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		// The picture is kept only in bp; the ImageView's own drawable is not changed, so
		// super.onDraw does not show it.
		this.bp = bm;
		invalidate();
	}
	
	/**
	 * @return 返回一个图片信息（未转换成圆形的）
	 */
	public Bitmap getPic(){
		return bp;
	}
	
	/**
	 * 传入图片 使它变成圆形
	 * @param source 传入的图片
	 * @param min 传入宽高
	 * @return 模板化后的图片
	 */
	private Bitmap createCircleImage(Bitmap source, int min) {
		/**
		 * 产生一个同样大小的画布
		 */
		Bitmap target = null;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint.setColor(Color.RED);
		if (flag == 1) {
			target = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
		} else if (flag == 2) {
			target = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
		}
		// With a side of 100, halfSide = 50 and apothem is about 86.6.
		halfSide = (float) (mLenght * Math.sin((Math.PI / 6)));//边长的一半
		apothem = (float) (mLenght * Math.cos((Math.PI / 6)));//半个高长度
		topOffset = (mHeight - 2 * apothem) / 2;
		/**
		 * 得到画布
		 */
		Canvas canvas = new Canvas(target);
		if (flag == 1) {
			/**
			 * 游标
			 */
			Path path = new Path();
			/**
			 * 将游标移动至起点
			 */
			path.moveTo(getWidth(), min / 2);
			/**
			 * 进行连线
			 */
			path.lineTo(getWidth() - halfSide, min / 2 + apothem);
			// For width 200 the path's vertices are (200, c), (150, c + 86.6), (50, c + 86.6), (0,
			// c), (50, c - 86.6) and (150, c - 86.6), with c = min / 2: flat top and bottom, with
			// points at the left and right.
			path.lineTo(getWidth() - halfSide - mLenght, min / 2 + apothem);
			path.lineTo(0, min / 2);
			path.lineTo(getWidth() - halfSide - mLenght, min / 2 - apothem);
			path.lineTo(getWidth() - halfSide, min / 2 - apothem);
			path.close();
			/**
			 * 画到画布上
			 */
			canvas.drawPath(path, paint);
		} else if (flag == 2) {
			// The radius leaves a 20-px margin inside the square.
			canvas.drawCircle(min / 2, min / 2, min / 2 - 20, paint);
		}
		/**
		 * 设置模式，取两者的交集
		 */
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		if (flag == 1) {
			/**
			 * 画到画布上
			 */
			canvas.drawBitmap(source, 0, 0, paint);
		} else if (flag == 2) {
			canvas.drawBitmap(source, 0, 0, paint);
		}
		return target;
	}
}
