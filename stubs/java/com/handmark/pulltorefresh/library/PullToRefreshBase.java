// Stand-in for the PullToRefresh library (com.handmark.pulltorefresh, not served by any registry):
// only the members the app calls. A vertical LinearLayout: hint line, the wrapped list, hint line.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	/** DISABLED: no pulls; BOTH (the default): pull down at the top and pull up at the end. */
	public enum Mode {
		DISABLED, BOTH
	}

	public interface OnRefreshListener2<V extends AbsListView> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface ILoadingLayout {
		void setLastUpdatedLabel(CharSequence label);
	}

	private final T list;
	private final TextView header, footer;
	private final int slop, threshold;
	private Mode mode = Mode.BOTH;
	private OnRefreshListener2<T> listener;
	private CharSequence lastUpdated;
	private boolean refreshing;
	private float downY;
	/** header or footer while a pull goes on, else null */
	private TextView pulling;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// The list takes the layout's attributes (numColumns, divider...), but not its id nor its
		// visibility (the wrapper's own: a list gone in the layout would stay gone when it is shown).
		list = createRefreshableView(context, attrs);
		list.setId(View.NO_ID);
		list.setVisibility(VISIBLE);
		header = hint(context);
		footer = hint(context);
		addView(header);
		addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footer);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (40 * getResources().getDisplayMetrics().density);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	private TextView hint(Context context) {
		TextView v = new TextView(context);
		v.setGravity(Gravity.CENTER);
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		v.setPadding(pad, pad, pad, pad);
		v.setVisibility(GONE);
		return v;
	}

	public void setAdapter(ListAdapter adapter) {
		list.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		list.setOnItemClickListener(l);
	}

	public void setOnRefreshListener(OnRefreshListener2<T> l) {
		listener = l;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				lastUpdated = label;
			}
		};
	}

	/** Ends the refresh that a pull started: the hint lines go away and the next pull can start. */
	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
		footer.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		track(ev);
		return true;
	}

	/** Follows a drag; true once it has become a pull (down at the top or up at the end). */
	private boolean track(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pulling = null;
			return false;
		}
		float dy = ev.getY() - downY;
		if (pulling == null && mode == Mode.BOTH && !refreshing
				&& (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)) {
			if (dy > slop && atTop()) {
				pulling = header;
			} else if (dy < -slop && atEnd()) {
				pulling = footer;
			}
		}
		if (pulling == null) {
			return false;
		}
		boolean far = Math.abs(dy) >= threshold;
		if (action == MotionEvent.ACTION_MOVE) {
			show(pulling, far ? "松开刷新" : pulling == header ? "下拉刷新" : "上拉加载更多");
			return true;
		}
		TextView pulled = pulling;
		pulling = null;
		if (action == MotionEvent.ACTION_UP && far) {
			refreshing = true;
			show(pulled, pulled == header ? "正在刷新…" : "正在加载…");
			if (listener != null) {
				if (pulled == header) {
					listener.onPullDownToRefresh(this);
				} else {
					listener.onPullUpToRefresh(this);
				}
			}
		} else {
			pulled.setVisibility(GONE);
		}
		return true;
	}

	private void show(TextView v, String state) {
		v.setText(lastUpdated == null ? state : state + "\n" + lastUpdated);
		v.setVisibility(VISIBLE);
	}

	private boolean atTop() {
		return list.getChildCount() == 0
				|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
	}

	private boolean atEnd() {
		int n = list.getChildCount();
		return n == 0 || (list.getLastVisiblePosition() == list.getCount() - 1
				&& list.getChildAt(n - 1).getBottom() <= list.getHeight() - list.getPaddingBottom());
	}
}
