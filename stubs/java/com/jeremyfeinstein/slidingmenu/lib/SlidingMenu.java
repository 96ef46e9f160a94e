// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu, not served by any registry):
// only the members the app calls. The activity's content lies above a menu on the left; showMenu
// moves the content to the right, leaving the behind offset of it on screen.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_WINDOW = 0;

	private final int slop;
	private final Paint fade = new Paint();
	private View menu, content;
	private boolean open, dragging, tapToClose;
	private int behindOffset, shadowWidth;
	private Drawable shadow;
	private float fadeDegree, downX, downY, startX;

	public SlidingMenu(Activity activity) {
		super(activity);
		slop = ViewConfiguration.get(activity).getScaledTouchSlop();
	}

	/** The menu is on the left: the only side this stand-in has. */
	public void setMode(int mode) {
	}

	/** A horizontal drag anywhere moves the content: the only touch mode this stand-in has. */
	public void setTouchModeAbove(int mode) {
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
	}

	/** The width of content left on screen while the menu shows. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	/** How dark the menu starts when it begins to show (0..1). */
	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	/** Takes the activity's content view into this layout, which takes its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = activity.findViewById(android.R.id.content);
		content = parent.getChildAt(0);
		parent.removeView(content);
		if (content.getBackground() == null) {
			// The content must hide the menu behind it.
			TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
			content.setBackgroundResource(a.getResourceId(0, 0));
			a.recycle();
		}
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutRes) {
		menu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
		menu.setVisibility(INVISIBLE);
		addView(menu, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public boolean isMenuShowing() {
		return open;
	}

	public void showMenu() {
		open = true;
		moveTo(openWidth());
	}

	public void showContent() {
		open = false;
		moveTo(0);
	}

	private int openWidth() {
		return Math.max(0, getWidth() - behindOffset);
	}

	private void moveTo(float x) {
		content.setTranslationX(x);
		menu.setVisibility(x > 0 ? VISIBLE : INVISIBLE);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (menu != null) {
			((LayoutParams) menu.getLayoutParams()).rightMargin = behindOffset;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (menu != null && !dragging) {
			moveTo(open ? openWidth() : 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			startX = content.getTranslationX();
			dragging = false;
			// While the menu shows, a touch on the content's strip is ours: a tap closes the menu.
			tapToClose = open && downX >= startX;
			return tapToClose;
		case MotionEvent.ACTION_MOVE:
			return drag(ev);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			drag(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				if (content.getTranslationX() > openWidth() / 2) {
					showMenu();
				} else {
					showContent();
				}
			} else if (tapToClose && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				showContent();
			}
			break;
		}
		return true;
	}

	/** A horizontal drag towards the other state moves the content with the finger. */
	private boolean drag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		if (!dragging && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(ev.getY() - downY) && (dx > 0) != open) {
			dragging = true;
		}
		if (dragging) {
			moveTo(Math.max(0, Math.min(openWidth(), startX + dx)));
		}
		return dragging;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (child == content && content.getX() > 0) {
			float left = content.getX();
			fade.setColor(Color.argb((int) (255 * fadeDegree * (1 - left / Math.max(1, openWidth()))), 0, 0, 0));
			canvas.drawRect(0, 0, left, getHeight(), fade);
			if (shadow != null) {
				shadow.setBounds((int) left - shadowWidth, 0, (int) left, getHeight());
				shadow.draw(canvas);
			}
		}
		return super.drawChild(canvas, child, drawingTime);
	}
}
