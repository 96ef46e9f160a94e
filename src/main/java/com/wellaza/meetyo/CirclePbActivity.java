/*
 * Animates a horizontal and a circular progress bar together from 0 to 100. Each handler message
 * carries the progress value in its what field, and the handler posts the next value 20 ms later.
 */
package com.wellaza.meetyo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.wellaza.meetyo.view.CircleProgressBarView;
import com.wellaza.meetyo.view.HorizontalProBar;

public class CirclePbActivity extends Activity {
	private HorizontalProBar testConvas1;
	CircleProgressBarView testConvas2;
	private int i = 0;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			testConvas1.setProgress(msg.what);
			testConvas2.setProgress(msg.what);
			// i stays one ahead of the value shown. After 100 is handled i is 101 and the chain
			// stops, so 101 steps of 20 ms take about two seconds.
			if (i <= 100) {
				handler.sendEmptyMessageDelayed(i++, 20);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compare_be_alike);
		testConvas1 = findViewById(R.id.horizontalProBar);
		testConvas2 = findViewById(R.id.circleProgressBar);

		testConvas1.setMax(100);
		testConvas2.setMax(100);
		
		handler.sendEmptyMessageDelayed(i++, 20);
	}
}
