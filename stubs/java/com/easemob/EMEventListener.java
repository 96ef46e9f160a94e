// Stand-in for the Easemob chat SDK (chat and sign-in service, not served by any registry): only the members the app calls.
package com.easemob;

public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}
