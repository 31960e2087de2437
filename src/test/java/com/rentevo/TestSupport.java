package com.rentevo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.rentevo.punchhero.glo.DRMLicensing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Function;

import org.robolectric.Robolectric;

/**
 * Test helpers: a server on this machine that the app's fixed http:// hosts reach through the
 * JVM's proxy settings, and a wait that runs the main looper while background tasks finish.
 */
public final class TestSupport {
	private TestSupport() {
	}

	/** Answers every request with the function's reply; records each request's URI. */
	public static class Server implements AutoCloseable {
		public final List<String> requests = new ArrayList<String>();
		private final HttpServer server;

		public Server(final Function<HttpExchange, byte[]> reply) throws Exception {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				synchronized (requests) {
					requests.add(exchange.getRequestURI().toString());
				}
				byte[] body = reply.apply(exchange);
				if (body == null) {
					exchange.sendResponseHeaders(404, -1);
				} else {
					exchange.sendResponseHeaders(200, body.length);
					OutputStream out = exchange.getResponseBody();
					out.write(body);
					out.close();
				}
				exchange.close();
			});
			server.start();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(port()));
		}

		public int port() {
			return server.getAddress().getPort();
		}

		public String url(String path) {
			return "http://127.0.0.1:" + port() + path;
		}

		public List<String> requests() {
			synchronized (requests) {
				return new ArrayList<String>(requests);
			}
		}

		@Override
		public void close() {
			server.stop(0);
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	/** Records what the Unity stand-in is told while it is open. */
	public static class UnityMessages implements AutoCloseable {
		private final PrintStream original = System.out;
		private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

		public UnityMessages() {
			System.setOut(new PrintStream(new OutputStream() {
				@Override
				public void write(int b) {
					original.write(b);
					synchronized (printed) {
						printed.write(b);
					}
				}
			}, true));
		}

		/** Whether the game was told "object method param". */
		public boolean told(String message) {
			synchronized (printed) {
				return printed.toString().contains("UnitySendMessage " + message + "\n");
			}
		}

		@Override
		public void close() {
			System.setOut(original);
		}
	}

	/** The game activity's intent, as the launcher starts it. */
	public static Intent gameIntent() {
		DRMLicensing launcher = Robolectric.buildActivity(DRMLicensing.class).setup().get();
		return shadowOf(launcher).getNextStartedActivity();
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(20);
		}
	}
}
