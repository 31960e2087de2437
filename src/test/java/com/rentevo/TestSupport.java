package com.rentevo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.rentevo.nexus2.cpi.AES;
import com.rentevo.punchhero.glo.DRMLicensing;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Function;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * Test helpers: a server on this machine that the app's fixed http:// hosts reach through the
 * JVM's proxy settings, and a wait that runs the main looper while background tasks finish.
 */
public final class TestSupport {
	private TestSupport() {
	}

	/** A request as the server saw it: its target (absolute when it came through the proxy). */
	public static class Request {
		public final String target;

		Request(String target) {
			this.target = target;
		}

		public String path() {
			String path = target.startsWith("http://") ? target.substring(target.indexOf('/', 7)) : target;
			return path.contains("?") ? path.substring(0, path.indexOf('?')) : path;
		}
	}

	/**
	 * Answers every request with the function's reply (404 for null) and records each target. A
	 * plain socket server, so that targets the JDK's own server refuses, such as a raw "|" in the
	 * query, reach it as the app sends them.
	 */
	public static class Server implements AutoCloseable {
		private final List<String> requests = new ArrayList<String>();
		private final ServerSocket socket;

		public Server(final Function<Request, byte[]> reply) throws Exception {
			// Port 0 takes any free port. The socket is bound to loopback only, with a backlog of
			// 50.
			socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
			Thread thread = new Thread(() -> {
				while (!socket.isClosed()) {
					try (Socket client = socket.accept()) {
						// ISO-8859-1 maps each byte to one char, so the target is recorded exactly
						// as sent.
						BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
						// The target is the second word of the request line: "GET /x HTTP/1.1"
						// gives "/x".
						String target = in.readLine().split(" ")[1];
						int length = 0;
						// Headers end at the blank line. Only Content-Length is used, to skip a
						// request body.
						for (String line; (line = in.readLine()) != null && !line.isEmpty();) {
							if (line.toLowerCase().startsWith("content-length:")) {
								length = Integer.parseInt(line.substring(15).trim());
							}
						}
						in.skip(length);
						synchronized (requests) {
							requests.add(target);
						}
						byte[] body = reply.apply(new Request(target));
						OutputStream out = client.getOutputStream();
						String status = body == null ? "404 Not Found" : "200 OK";
						body = body == null ? new byte[0] : body;
						// An exact length and Connection: close, so the client reads the whole
						// body. Each connection serves one request.
						out.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes());
						out.write(body);
						out.flush();
					} catch (Exception e) {
						// the next connection, or closed
					}
				}
			});
			// Daemon, so the accept loop never keeps the JVM alive after the tests.
			thread.setDaemon(true);
			thread.start();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(port()));
		}

		public int port() {
			return socket.getLocalPort();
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
		public void close() throws Exception {
			// Closing the socket ends the accept loop, and the proxy settings are cleared for
			// later tests.
			socket.close();
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	/** Records what the Unity stand-in is told while it is open. */
	public static class UnityMessages implements AutoCloseable {
		private final PrintStream original = System.out;
		private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

		public UnityMessages() {
			// Output still reaches the real stream and is also kept for told and count; the true
			// turns on autoflush.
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
				// The message must end its line, so a longer message with the same start does not
				// match.
				return printed.toString().contains("UnitySendMessage " + message + "\n");
			}
		}

		/** How many messages the game was told with this text in them. */
		public int count(String text) {
			synchronized (printed) {
				// Splitting with -1 keeps trailing pieces, so n matches give n+1 pieces. For
				// example, two matching lines give 3 pieces and a count of 2.
				return printed.toString().split("UnitySendMessage [^\\n]*" + text, -1).length - 1;
			}
		}

		@Override
		public void close() {
			System.setOut(original);
		}
	}

	/** The JSON a gift request carries: put is AES-hex, k is "key|iv", as GiftNet makes them. */
	public static JSONObject giftRequest(String uri) throws Exception {
		// For a URI ending ?put=ABC&k=KEY|IV, put is ABC and k splits into KEY and IV. The
		// decrypted text is trimmed, then URL-decoded into JSON.
		String query = uri.substring(uri.indexOf('?') + 1);
		String put = query.substring("put=".length(), query.indexOf("&k="));
		String[] k = query.substring(query.indexOf("&k=") + 3).split("\\|");
		String plain = new String(new AES(k[0], k[1]).decrypt(put)).trim();
		return new JSONObject(URLDecoder.decode(plain, "UTF-8"));
	}

	/** A gift server's answer as GiftNet.executeGift reads it: data|key|iv. */
	public static byte[] giftAnswer(String answer) {
		try {
			String key = "00112233445566778899aabbccddeeff";
			String iv = "0f0e0d0c0b0a09080706050403020100";
			// The key and IV travel in the answer itself, after the hex data.
			return (AES.bytesToHex(new AES(key, iv).encrypt(answer)) + "|" + key + "|" + iv).getBytes();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The game activity's intent, as the launcher starts it. */
	public static Intent gameIntent() {
		DRMLicensing launcher = Robolectric.buildActivity(DRMLicensing.class).setup().get();
		return shadowOf(launcher).getNextStartedActivity();
	}

	/** Every view of the type in the tree, in drawing order. */
	public static <T extends View> List<T> findAll(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// A matching view's children are not searched.
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(findAll(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Each round idles the main looper, so work that background tasks posted there runs.
		// Checks are 20 ms apart.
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
