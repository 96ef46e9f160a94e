/*
 * Draws a ring progress gauge: a grey full circle, then an arc from twelve o'clock sweeping
 * progress/max of a turn clockwise (red above 50, else blue), then the progress number centred
 * with a small label above it and a percent sign to its right. It keeps max and progress in its
 * own fields instead of ProgressBar's. setProgress redraws, setMax does not, and max must be set
 * before the first draw.
 */
package com.wellaza.meetyo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 自定义View-圆形进度条
 */
public class CircleProgressBarView extends ProgressBar {

	/**
	 * Starts at 0 and is a divisor in onDraw, so it must be set before drawing.
	 */
	private int max; // 进度最大值
	private int progress = 0; // 进度初始值
	private Paint paint = new Paint();
	private RectF oval = new RectF();

	public CircleProgressBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int getMax() {
		return max;
	}

	@Override
	public void setMax(int max) {
		this.max = max;
	}

	@Override
	public int getProgress() {
		return progress;
	}

	@Override
	public void setProgress(int progress) {
		this.progress = progress;
		// 每次设置后更新
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 设置画笔的属性
		paint.setAntiAlias(true); // 抗锯齿
		paint.setFlags(Paint.ANTI_ALIAS_FLAG); // 设置画笔为抗锯齿
		paint.setColor(Color.argb(255, 209, 213, 216)); // 设置画笔颜色
		paint.setStyle(Paint.Style.STROKE); // 设置画笔风格（空心）
		// 圆的半径
		int mR = Math.min(getHeight(), getWidth()) / 2;
		// 边缘宽度
		int paintWidth = mR / 8;
		// 外边缘半径
		int curR = mR - paintWidth;
		// For a 200x160 view, mR = 80, the stroke is 10 and curR = 70, so the stroke spans radii
		// 65 to 75 and stays inside the view.
		paint.setStrokeWidth(paintWidth); // 设置圆宽度（边缘宽度）
		/**
		 * 绘制最外层圆圈
		 */
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, curR, paint);
		/**
		 * 绘制圆弧：弧形的中轴线
		 */
		// 设置画笔颜色
		if (progress > 50) {
			paint.setColor(Color.RED);
		} else {
			paint.setColor(Color.BLUE);
		}
		// 外接矩形
		oval.set(getWidth() / 2 - curR, getHeight() / 2 - curR, getWidth() / 2
				+ curR, getHeight() / 2 + curR);
		// A progress of 25 with max 100 gives a 90-degree sweep, from the top to three o'clock.
		canvas.drawArc(oval, -90, ((float) progress / max) * 360, false, paint);
		/**
		 * 绘制百分比
		 */
		paint.reset();
		// 设置边宽
		paint.setStrokeWidth(paintWidth); // 设置圆宽度（边缘宽度）
		// 设置字体大小
		paint.setTextSize(curR / 2); // 字体大小
		// 设置画笔为抗锯齿
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		// 居中
		paint.setTextAlign(Paint.Align.CENTER);
		// 测量文字的宽高
		Rect rect = new Rect();
		String perStr;
		// At full progress a word replaces the number.
		if (progress == max) {
			perStr = "完美";
		} else {
			perStr = progress + "";
		}
		paint.getTextBounds(perStr, 0, perStr.length(), rect);
		// Putting the baseline at the centre plus half the text height centres the digits
		// vertically.
		int height = rect.bottom - rect.top;
		int width = rect.right - rect.left;
		canvas.drawText(perStr, getWidth() / 2, getHeight() / 2 + height / 2,
				paint);
		// 设置字体大小
		paint.setTextSize(curR / 6); // 字体大小
		canvas.drawText("相似比", getWidth() / 2, getHeight() / 2 - height / 2 - 15,
				paint);

		// 设置字体大小
		paint.setTextSize(curR / 6); // 字体大小
		// A zero is one narrow digit, so the sign is offset by the full text width; otherwise it
		// is offset by three quarters of it.
		if (progress == 0) {
			canvas.drawText("%", getWidth() / 2 + width, getHeight() / 2
					+ height / 2, paint);
		} else {
			canvas.drawText("%", getWidth() / 2 + width / 4 * 3, getHeight() / 2
					+ height / 2, paint);
		}
	}
	
	

}
