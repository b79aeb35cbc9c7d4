package com.velvefen.express;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import apiserver.ApiServer;

/** Starts the API server replacement for one test and waits for the app's requests to be answered. */
public class Api {

	/** a fresh server with its seed data; ApiTool is pointed at it */
	public static ApiServer start() {
		// Port 0 lets the server take any free port.
		ApiServer server = ApiServer.start(0);
		// ApiTool reads this property on every send, so it must be set before the first request.
		System.setProperty("api.server", server.url());
		return server;
	}

	/** joins every request in flight and runs their callbacks, until nothing is left */
	public static void await() {
		// Bounded, so a chain of requests that never ends fails the test instead of hanging it.
		for (int round = 0; round < 100; round++) {
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				// Matches the thread name ApiTool gives its requests. ImageLoader threads are not
				// waited for.
				if (thread.getName().equals("ApiTool")) {
					try {
						thread.join(10000);
					} catch (InterruptedException e) {
						throw new RuntimeException(e);
					}
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			// a callback may have sent the next request (still running, or answered and queued)
			if (!inFlight() && shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			}
		}
		throw new AssertionError("requests never settled");
	}

	private static boolean inFlight() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("ApiTool")) {
				return true;
			}
		}
		return false;
	}
}
