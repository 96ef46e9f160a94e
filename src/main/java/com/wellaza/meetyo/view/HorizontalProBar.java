/*
 * Draws a red progress line whose length is progress/max of a track, in one of two modes picked by
 * HAVE_NUM. Mode 0 (the default, set by setHaveNum) uses two thirds of the width and a stroke of
 * one fifth the height along the middle, and writes the number just past the line's end. Mode 1
 * (setNoNum) uses the full width, doubles the stroke along the top and fills the rest of the track
 * in blue. setProgress redraws, setMax does not, and max must be set first because it is a
 * divisor.
 */
package com.wellaza.meetyo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 自定义View-水平进度条
 */
public class HorizontalProBar extends ProgressBar {

	private int max; // 进度最大值
	private int progress = 0; // 进度初始值
	private Paint paint;
	/** 进度条长度 */
	private int progressWidth;
	private Path line;
	/** 进度数值以String的形式表示 */
	private String numString = "0";
	/** 标志位：是否需要显示进度百分比 */
	private int HAVE_NUM = 0;

	public HorizontalProBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint = new Paint();
		// 创建路径对象
		line = new Path();
		// 设置画笔的属性
		paint.setAntiAlias(true); // 抗锯齿
		paint.setFlags(Paint.ANTI_ALIAS_FLAG); // 设置画笔为抗锯齿
	}
	
	/**
	 * Progress上不显示百分比
	 */
	public void setNoNum(){
		HAVE_NUM = 1;
	}
	
	/**
	 * Progress上显示百分比
	 */
	public void setHaveNum(){
		HAVE_NUM = 0;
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
	protected synchronized void onDraw(Canvas canvas) {
		/**
		 * 需要显示百分比
		 */
		if (HAVE_NUM == 0) {
			// 设置宽度
			progressWidth = getWidth() / 3 * 2;
			// A height of 50 gives a 10-px stroke and a text size of 10 / 2 * 3 = 15, with the
			// integer division done first.
			int progressHeight = getHeight() / 5;
			// 设置字体大小
			paint.setTextSize(progressHeight / 2 * 3); // 字体大小
			// 设置进度条颜色
			paint.setColor(Color.RED);
			paint.setStrokeWidth(progressHeight);
			// 根据progress计算进度所占的比例
			float num = ((float) getProgress()) / getMax();
			// 画水平线
			canvas.drawLine(0, getHeight() / 2, num * progressWidth,
					getHeight() / 2, paint);
			// 要显示的文本信息
			numString = progress + "";
			Rect rect = new Rect();
			paint.getTextBounds(numString, 0, numString.length(), rect);
			// Half the text height, less 5, puts the number's baseline around the line's middle.
			int height = rect.bottom - rect.top;
			// 改变进度数，实时改变显示的百分比(数字)
			canvas.drawText(numString, num * progressWidth + 10,
					(getHeight() + height) / 2 - 5, paint);
		}
		/**
		 * 不显示百分比
		 */
		else if (HAVE_NUM == 1) {
			// 设置宽度
			progressWidth = getWidth();
			int progressHeight = getHeight() / 5;
			// 设置字体大小
			paint.setTextSize(progressHeight / 2 * 3); // 字体大小
			// 设置进度条颜色
			paint.setColor(Color.RED);
			paint.setStrokeWidth(progressHeight * 2);
			// 根据progress计算进度所占的比例
			float num = ((float) getProgress()) / getMax();
			// 画水平线
			canvas.drawLine(0, progressHeight / 2, num * progressWidth,
					progressHeight / 2, paint);
			// 保存当前画布的状态
			canvas.save();
			// Blue covers the unfilled part, from the end of the red line to the full width.
			paint.setColor(Color.BLUE);
			canvas.drawLine(num * progressWidth, progressHeight / 2,
					progressWidth, progressHeight / 2, paint);
		}
	}

}
