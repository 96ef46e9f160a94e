// Stand-in for the ActionSheet library (com.baoyz.actionsheet, not served by any registry): only the
// members the app calls. A dimmed overlay on the activity's content with the buttons at the bottom.
package com.baoyz.actionsheet;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ActionSheet extends Fragment {

	public interface ActionSheetListener {
		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}

	private String cancelTitle;
	private String[] otherTitles;
	private boolean cancelableOnTouchOutside;
	private ActionSheetListener listener;
	private View overlay;
	private boolean isCancel = true, dismissed;

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(fragmentManager);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context c = getActivity();
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		FrameLayout dim = new FrameLayout(c);
		dim.setBackgroundColor(0x88000000);
		dim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelableOnTouchOutside) {
					dismiss();
				}
			}
		});
		LinearLayout panel = new LinearLayout(c);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setPadding(pad, pad, pad, pad);
		panel.setClickable(true); // a tap on the panel is not a tap outside
		for (int i = 0; i < otherTitles.length; i++) {
			final int index = i;
			panel.addView(button(c, otherTitles[i], new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onOtherButtonClick(ActionSheet.this, index);
					isCancel = false;
					dismiss();
				}
			}));
		}
		panel.addView(button(c, cancelTitle, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		}));
		dim.addView(panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		overlay = dim;
		// Added without a container, the sheet puts itself over the activity's content.
		((ViewGroup) getActivity().findViewById(android.R.id.content)).addView(overlay);
		return null;
	}

	private static Button button(Context c, String title, View.OnClickListener l) {
		Button b = new Button(c);
		b.setText(title);
		b.setOnClickListener(l);
		return b;
	}

	/** Closes the sheet; onDismiss tells whether it was cancelled (no other button chosen). */
	public void dismiss() {
		if (dismissed) {
			return;
		}
		dismissed = true;
		((ViewGroup) overlay.getParent()).removeView(overlay);
		getFragmentManager().beginTransaction().remove(this).commit();
		listener.onDismiss(this, isCancel);
	}

	public static class Builder {
		private final FragmentManager fragmentManager;
		private final ActionSheet sheet = new ActionSheet();

		Builder(FragmentManager fragmentManager) {
			this.fragmentManager = fragmentManager;
		}

		public Builder setCancelButtonTitle(String title) {
			sheet.cancelTitle = title;
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			sheet.otherTitles = titles;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			sheet.cancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			sheet.listener = listener;
			return this;
		}

		/** Adds the sheet to the fragment manager; it shows once the transaction runs. */
		public ActionSheet show() {
			fragmentManager.beginTransaction().add(sheet, "actionSheet").commit();
			return sheet;
		}
	}
}
