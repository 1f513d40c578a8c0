/*
 * Starts its own broker and drives two STOMP clients, m1 and m2, then reads what the HTTP actions
 * report. It checks channel and topic counts after a subscription and the per-client read and
 * write counters after one SEND. It also checks the answer for an unknown client id, and that the
 * topic count falls to zero after the subscriber leaves.
 */
package com.ai.ipu.server.stomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * 通过 HTTP 动作读取服务状态；在自己的 JVM 中运行，计数只含本测试的连接
 */
public class ChannelActionsTest {
	private int actionPort;

	@Test
	public void actionsReportChannelsTopicsAndBodyBytes() throws Exception {
		// Index 0 is the STOMP WebSocket port; index 1 is the HTTP action port that action()
		// calls.
		int[] ports = StompTestClient.startBroker();
		actionPort = ports[1];
		StompTestClient sender = new StompTestClient(ports[0], "m1");
		StompTestClient subscriber = new StompTestClient(ports[0], "m2");
		subscriber.subscribe("sub-m", "/topic/metrics");
		Map<String, String> status = action("channel_status");
		assertEquals("2", status.get("channel_count"));
		assertEquals("1", status.get("topic_entity_count"));

		sender.send("SEND", "hello", "destination", "/topic/metrics");
		assertEquals("MESSAGE", subscriber.next().command);
		// Clients are looked up by uuid followed by login, so m1 with login guest is m1guest. The
		// expected single read of 5 bytes is the SEND body hello, and m2's single write is the
		// MESSAGE it received.
		Map<String, String> read = action("statistics_for_channel?client_id=m1guest");
		assertEquals("1", read.get("biz_read"));
		assertEquals("5", read.get("biz_read_byte"));
		Map<String, String> written = action("statistics_for_channel?client_id=m2guest");
		assertEquals("1", written.get("biz_write"));
		assertEquals("5", written.get("biz_write_byte"));

		assertTrue(action("statistics_for_channel?client_id=nobody").get("X_RESULT_INFO").contains("[nobody]"));

		// 订阅者断开后，其主题不再计数
		subscriber.send("DISCONNECT", null);
		subscriber.closed.get(5, TimeUnit.SECONDS);
		String topics = null;
		// The count may lag behind the close, so it is polled up to 50 times, 100 ms apart. The
		// assignment inside the condition keeps the last reading for the assertion.
		for (int tries = 0; tries < 50 && !"0".equals(topics = action("channel_status").get("topic_entity_count")); tries++) {
			Thread.sleep(100);
		}
		assertEquals("0", topics);
	}

	/** GET 一个动作，把回答的 {k=v, ...} 读成 Map */
	private Map<String, String> action(String pathAndQuery) throws Exception {
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + actionPort + "/" + pathAndQuery)).build();
		String body = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
		Map<String, String> result = new HashMap<String, String>();
		for (String pair : body.substring(1, body.length() - 1).split(", ")) {
			String[] kv = pair.split("=", 2);
			result.put(kv[0], kv[1]);
		}
		return result;
	}
}
