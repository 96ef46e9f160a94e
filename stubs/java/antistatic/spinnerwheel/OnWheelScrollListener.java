// Stand-in for the android-spinnerwheel library (antistatic.spinnerwheel, not served by any registry):
// only the members the app calls.
package antistatic.spinnerwheel;

public interface OnWheelScrollListener {
	void onScrollingStarted(AbstractWheel wheel);

	void onScrollingFinished(AbstractWheel wheel);
}
