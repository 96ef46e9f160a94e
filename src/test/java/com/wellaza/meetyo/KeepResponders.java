/*
 * Robolectric shadow for the library's inner ResponderHandler class. It adds every response
 * handler passed to that constructor to a static list, then runs the real constructor on the same
 * object. Nothing removes entries, so the handlers stay reachable for the whole run.
 */
package com.wellaza.meetyo;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * android-async-http 1.4.4 hands each reply to its callback through a weak reference, so a garbage
 * collection between the reply and the main looper drops the callback. The tests keep every
 * callback reachable, so that a reply that came is always handed on.
 */
@Implements(className = "com.loopj.android.http.AsyncHttpResponseHandler$ResponderHandler", isInAndroidSdk = false)
public class KeepResponders {
	/**
	 * Written under its own lock and never cleared.
	 */
	private static final List<AsyncHttpResponseHandler> KEPT = new ArrayList<AsyncHttpResponseHandler>();

	@RealObject
	private Object realHandler;

	@Implementation
	protected void __constructor__(AsyncHttpResponseHandler responder) {
		synchronized (KEPT) {
			KEPT.add(responder);
		}
		// A shadowed constructor replaces the real one, so the real constructor must be invoked
		// explicitly, or the handler object would never be initialised with its responder.
		Shadow.invokeConstructor(realHandler.getClass(), realHandler,
				ClassParameter.from(AsyncHttpResponseHandler.class, responder));
	}
}
