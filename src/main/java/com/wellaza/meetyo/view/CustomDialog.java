package com.wellaza.meetyo.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 自定义对话框，BaseActivity 每个界面持有一个 Builder
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public CustomDialog create() {
			return new CustomDialog(context);
		}
	}
}
