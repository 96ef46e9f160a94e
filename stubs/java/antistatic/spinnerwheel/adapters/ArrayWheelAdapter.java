// Stand-in for the android-spinnerwheel library (antistatic.spinnerwheel, not served by any registry):
// only the members the app calls. The items' texts for a wheel, with their size.
package antistatic.spinnerwheel.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> {

	private final Context context;
	private final T[] items;
	private int textSize = 24;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	/** In sp, as for a TextView. */
	public void setTextSize(int size) {
		textSize = size;
	}

	/** In pixels. */
	public float getTextSize() {
		return textSize * context.getResources().getDisplayMetrics().scaledDensity;
	}

	public int getItemsCount() {
		return items.length;
	}

	public CharSequence getItemText(int index) {
		return items[index].toString();
	}
}
