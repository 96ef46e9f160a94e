// Stand-in for the android-spinnerwheel library (antistatic.spinnerwheel, not served by any registry):
// only the members the app calls. Shows the adapter's texts in rows, the current one in the middle and
// highlighted; a vertical drag moves the current item by one per row dragged.
package antistatic.spinnerwheel;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

public abstract class AbstractWheel extends View {

	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ArrayWheelAdapter<?> adapter;
	private int visibleItems = 5;
	private int currentItem;
	private int downItem;
	private float downY;

	public AbstractWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setCurrentItem(int index) {
		currentItem = Math.max(0, Math.min(adapter.getItemsCount() - 1, index));
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private float rowHeight() {
		return adapter.getTextSize() * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (rowHeight() * visibleItems) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float row = rowHeight();
		float middle = getHeight() / 2f;
		paint.setTextSize(adapter.getTextSize());
		paint.setColor(0x22000000);
		canvas.drawRect(0, middle - row / 2, getWidth(), middle + row / 2, paint);
		// The text's baseline that centres it in its row.
		float baseline = -(paint.ascent() + paint.descent()) / 2;
		for (int i = -visibleItems / 2; i <= visibleItems / 2; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			paint.setFakeBoldText(i == 0);
			canvas.drawText(adapter.getItemText(index).toString(), getWidth() / 2f, middle + i * row + baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			downItem = currentItem;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingStarted(this);
			}
			break;
		// In this stub a drag snaps the current item to the nearest whole row, with no smooth
		// scrolling and no spin after a fling, unlike the library's wheel, which animates and
		// keeps turning after a fling before scrolling finishes.
		case MotionEvent.ACTION_MOVE:
			// Dragging up brings the next items to the middle.
			setCurrentItem(downItem - Math.round((ev.getY() - downY) / rowHeight()));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingFinished(this);
			}
			break;
		}
		return true;
	}
}
