/*
 * Base for all the tests. The stub server starts once per class, and each test points the app's
 * server address at 127.0.0.1. The default ProxySelector is swapped to make connections fail or
 * answer with a foreign page, then restored after every test. waitFor and settle drive the main
 * looper, so results the app posts from background threads arrive before assertions read them.
 */
package com.garrarex.tvlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.garrarex.tvlook.application.StartService;
import com.garrarex.tvlook.global.MyPreference;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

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
		// Runs before every test because Robolectric gives each test a fresh application and
		// preferences.
		MyPreference.getInstance(RuntimeEnvironment.getApplication()).setServerAddress("127.0.0.1");
	}

	/**
	 * Captured when the class loads, before any test swaps the default, so serverBack can always
	 * put it back.
	 */
	private static final ProxySelector SAVED = ProxySelector.getDefault();
	/** Hosts whose connections were refused while the server was down. */
	static final Set<String> refused = ConcurrentHashMap.newKeySet();

	/**
	 * The server stops answering: the app names fixed host names, so every new connection in this JVM
	 * is refused instead (through a proxy on a closed port) until serverBack().
	 */
	static void serverDown() {
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				// Every URI, whatever its host, is sent through a SOCKS proxy on loopback port 1,
				// so each connection attempt fails and connectFailed is called.
				return Collections.singletonList(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", 1)));
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
				// The host is recorded so tests can wait until a given host has actually been
				// tried and refused.
				refused.add(uri.getHost());
			}
		});
	}

	/** Every HTTP request reaches a page that is not the server's answer (as behind a hotel's log-in portal) until serverBack(). */
	static void serverAnswersAPage() throws IOException {
		// Port 0 lets the system pick a free port; getAddress below reads back the one it got.
		HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		portal.createContext("/", ex -> {
			// A length of 0 makes the response chunked, so the body can be written without knowing
			// its size and ends on close.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write("<html>portal</html>".getBytes());
			ex.close();
		});
		portal.start();
		// ProxySelector.of sends every request to the portal as an HTTP proxy, and its single "/"
		// context answers every path with the same page.
		ProxySelector.setDefault(ProxySelector.of(portal.getAddress()));
	}

	@After
	public void serverBack() {
		// Also called directly by tests partway through; setting the saved selector twice does no
		// harm.
		ProxySelector.setDefault(SAVED);
	}

	/**
	 * Lets what a screen started in the background land, where nothing on screen tells it has (e.g.
	 * MenuContentActivity loads its menu in onCreate and again in onResume).
	 */
	public static void settle() throws Exception {
		// A fixed wait gives background threads time to finish; idle then runs whatever they
		// posted to the main looper.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The host's part for the service the app started, or started again while it runs: Robolectric only
	 * records startService, so it is created here (running is null) and given its start.
	 */
	static ServiceController<StartService> startedService(ServiceController<StartService> running) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(StartService.class.getName(), intent.getComponent().getClassName());
		// A null running builds and creates the service from the recorded intent; otherwise the
		// existing service just gets another start command.
		return (running != null ? running : Robolectric.buildService(StartService.class, intent).create()).startCommand(0, 0);
	}

	/** Runs the main looper until the condition holds (what background threads posted), 30 s at most. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// The looper is idled before each check so runnables posted by background threads are
			// seen by the condition.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			// After 30 s the assertion fails the test instead of looping forever; the 20 ms sleep
			// gives background threads time between polls.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
