package com.garrarex.tvlook;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garrarex.tvlook.global.MyPreference;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Base of the tests: the stub server runs, and the app's server address points at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	@Before
	public void pointAtStubServer() {
		MyPreference.getInstance(RuntimeEnvironment.getApplication()).setServerAddress("127.0.0.1");
	}

	/** Runs the main looper until the condition holds (what background threads posted), 15 s at most. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
