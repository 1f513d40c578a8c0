/*
 * Starts the broker in a background thread and connects to it, retrying until it listens; a
 * non-null uuid also sends CONNECT. send writes a whole STOMP frame as one text message. The
 * listener callbacks join text pieces into whole messages, parse each one as a single frame and
 * queue it for next(). The same callbacks complete closed on close or on error.
 */
package com.ai.ipu.server.stomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 测试用的 STOMP 客户端：JDK 的 WebSocket 上收发 STOMP 帧
 */
public class StompTestClient implements WebSocket.Listener {

	/** 一个收到的 STOMP 帧 */
	public static class Frame {
		public String command;
		public final Map<String, String> headers = new HashMap<String, String>();
		public String body;
	}

	/**
	 * Filled on the WebSocket listener thread and drained by the test thread in next().
	 */
	private final BlockingQueue<Frame> frames = new LinkedBlockingQueue<Frame>();
	private final StringBuilder partial = new StringBuilder();
	public final CompletableFuture<Void> closed = new CompletableFuture<Void>();
	private WebSocket webSocket;

	/**
	 * 以 main 在空闲端口上启动服务，返回 {STOMP 端口, 动作端口}
	 */
	public static int[] startBroker() throws IOException {
		int[] ports = { freePort(), freePort() };
		Thread thread = new Thread(() -> {
			try {
				WebSocketStompServer.main(new String[] { String.valueOf(ports[0]), "/stomp", String.valueOf(ports[1]) });
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		// A daemon thread does not keep the JVM alive after the tests end.
		thread.setDaemon(true);
		thread.start();
		// Returns before the broker listens; the constructor's retry loop covers the start-up.
		return ports;
	}

	private static int freePort() throws IOException {
		// Binding port 0 on loopback lets the OS pick a free port, and the socket is closed again
		// before the number is returned.
		try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		}
	}

	/**
	 * 连接服务（服务尚未监听时重试），再以 guest/guest 和给定的 uuid 发 CONNECT
	 */
	public StompTestClient(int port, String uuid) throws Exception {
		WebSocket.Builder builder = HttpClient.newHttpClient().newWebSocketBuilder().subprotocols("v12.stomp");
		URI uri = URI.create("ws://127.0.0.1:" + port + "/stomp");
		// Makes up to 51 attempts (tries 0 to 50), 100 ms apart, each waiting up to 5 s; the last
		// failure is rethrown.
		for (int tries = 0;; tries++) {
			try {
				webSocket = builder.buildAsync(uri, this).get(5, TimeUnit.SECONDS);
				break;
			} catch (Exception e) {
				if (tries == 50) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
		if (uuid != null) {
			send("CONNECT", null, "accept-version", "1.2", "login", "guest", "passcode", "guest", "uuid", uuid);
			assertEquals("CONNECTED", next().command);
		}
	}

	public void send(String command, String body, String... headers) {
		// Headers come as name, value pairs. For example, send("SEND", "hi", "destination", "/t")
		// writes SEND\ndestination:/t\n\nhi\0, and a null body leaves only the NUL.
		StringBuilder text = new StringBuilder(command).append('\n');
		for (int i = 0; i < headers.length; i += 2) {
			text.append(headers[i]).append(':').append(headers[i + 1]).append('\n');
		}
		text.append('\n').append(body == null ? "" : body).append('\0');
		webSocket.sendText(text, true).join();
	}

	/**
	 * SUBSCRIBE 并等到带同一 receipt-id 的 RECEIPT
	 */
	public void subscribe(String id, String destination) throws InterruptedException {
		send("SUBSCRIBE", null, "id", id, "destination", destination, "receipt", "r-" + id);
		Frame receipt = next();
		assertEquals("RECEIPT", receipt.command);
		assertEquals("r-" + id, receipt.headers.get("receipt-id"));
	}

	public Frame next() throws InterruptedException {
		Frame frame = frames.poll(5, TimeUnit.SECONDS);
		assertNotNull("no frame within 5 s", frame);
		return frame;
	}

	@Override
	public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
		partial.append(data);
		if (last) {
			String text = partial.toString();
			partial.setLength(0);
			// The first blank line ends the headers, and the body runs to the first NUL after it.
			// For example, MESSAGE\nsubscription:s\n\nhello\0 gives command MESSAGE, header
			// subscription=s and body hello. Headers split at the first colon, so values keep any
			// further colons.
			int blank = text.indexOf("\n\n");
			String[] lines = text.substring(0, blank).split("\n");
			Frame frame = new Frame();
			frame.command = lines[0];
			for (int i = 1; i < lines.length; i++) {
				String[] header = lines[i].split(":", 2);
				frame.headers.put(header[0], header[1]);
			}
			frame.body = text.substring(blank + 2, text.indexOf('\0', blank));
			frames.add(frame);
		}
		// The JDK WebSocket delivers another message only after request is called, so without this
		// call no further frames would arrive.
		webSocket.request(1);
		return null;
	}

	@Override
	public CompletionStage<?> onClose(WebSocket webSocket, int statusCode, String reason) {
		// Both close and error complete the same future, so a waiting test cannot tell which one
		// happened.
		closed.complete(null);
		return null;
	}

	@Override
	public void onError(WebSocket webSocket, Throwable error) {
		closed.complete(null);
	}
}
