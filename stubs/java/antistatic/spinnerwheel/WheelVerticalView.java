// Stand-in for the android-spinnerwheel library (antistatic.spinnerwheel, not served by any registry):
// the vertical wheel, as used in the layouts.
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;

public class WheelVerticalView extends AbstractWheel {

	public WheelVerticalView(Context context) {
		this(context, null);
	}

	public WheelVerticalView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
