/*
 * Callback that SexangleImageView calls with itself on a press inside its circle.
 */
package com.wellaza.meetyo.view;

import android.view.View;

public interface OnTouchIm {
	void doS(View v);
}
