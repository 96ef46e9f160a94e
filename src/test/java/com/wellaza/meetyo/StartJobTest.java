/*
 * Checks app start-up under Robolectric. The application must start MeetYoService and initialise
 * the image loader before any activity runs. The MainActivity splash must then either open
 * LoginActivity after its delay when no login is stored, or log the stored user in again and open
 * HomeActivity. In both cases the splash finishes itself.
 */
package com.wellaza.meetyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellaza.meetyo.service.MeetYoService;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartJobTest extends AppTestSupport {

	@Test
	public void appStartsItsPartsAndTheSplashOpensLoginWithoutAStoredLogin() {
		LocationJobTest.deviceAt(31.23, 121.47);
		assertEquals(MeetYoService.class.getName(),
				shadowOf(app()).getNextStartedService().getComponent().getClassName());
		assertTrue(ImageLoader.getInstance().isInited());
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The app keeps the latitude as a string, so the 31.23 given to deviceAt reads back as
		// "31.23" once the splash is set up.
		assertEquals("31.23", app().locationEntity.getLatitude());
		// Idling 1900 ms and then 100 ms more brackets the splash delay. Nothing has started at
		// 1.9 s and LoginActivity has started by 2 s, so the delay lies in (1.9 s, 2 s].
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(LoginActivity.class.getName(), started(splash));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void aStoredLoginLogsInAgainAndOpensHome() throws Exception {
		createUser("13800000011", "pw11", "阿宝", "1", 11);
		// This is the stored login the splash reads back: isLogin set, with the name and password
		// of the user created just above.
		app().shared.edit().putBoolean("isLogin", true).putString("userName", "13800000011")
				.putString("password", "pw11").commit();
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(HomeActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
		assertEquals("阿宝", app().getUserEntity().nickname);
		assertTrue(splash.isFinishing());
	}
}
