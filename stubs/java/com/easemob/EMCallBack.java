// Stand-in for the Easemob chat SDK (chat and sign-in service, not served by any registry): only the members the app calls.
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
