/*
 * Exercises one broker, started once for the whole class, over WebSocket STOMP. It covers CONNECT
 * with good and bad passcodes and without accept-version, fan-out of SEND to subscribers,
 * UNSUBSCRIBE by id, and closing on DISCONNECT or a client ERROR frame. Because the tests share
 * the broker, each uses its own uuids and topic names. A missing MESSAGE is proved by subscribing
 * with a receipt afterwards, since subscribe() fails unless the next frame is that RECEIPT.
 */
package com.ai.ipu.server.stomp;

import static org.junit.Assert.assertEquals;

import com.ai.ipu.server.stomp.StompTestClient.Frame;

import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

public class StompBrokerTest {
	private static int port;

	@BeforeClass
	public static void startBroker() throws Exception {
		// Only the STOMP port is used here; index 1 is the action port.
		port = StompTestClient.startBroker()[0];
	}

	@Test
	public void connectIsAcceptedForListedPasscodeOnly() throws Exception {
		// A null uuid skips the constructor's own CONNECT, so the test can send CONNECT with
		// headers of its choosing.
		StompTestClient client = new StompTestClient(port, null);
		client.send("CONNECT", null, "accept-version", "1.1,1.2", "login", "guest", "passcode", "guest", "uuid", "c1");
		Frame connected = client.next();
		assertEquals("CONNECTED", connected.command);
		assertEquals("1.1,1.2", connected.headers.get("accept-version"));
		// From accept-version 1.1,1.2 the expected negotiated version is the higher one, 1.2.
		assertEquals("1.2", connected.headers.get("version"));

		// 同一客户端 ID、错误口令：被拒绝，已认证的连接不受影响
		StompTestClient refused = new StompTestClient(port, null);
		refused.send("CONNECT", null, "accept-version", "1.2", "login", "guest", "passcode", "wrong", "uuid", "c1");
		Frame error = refused.next();
		assertEquals("ERROR", error.command);
		String text = ResourceBundle.getBundle("com/ai/ipu/server/stomp/exception_messages").getString("STOMP_SERVER_AUTH_FAILED");
		// The message header is the bundle text formatted with the login and the client id. The
		// client id is the uuid followed by the login: c1 + guest = c1guest.
		assertEquals(MessageFormat.format(text, "guest", "c1guest"), error.headers.get("message"));
		// The refused connection is also closed; get fails with a timeout if no close or error
		// arrives within 5 s.
		refused.closed.get(5, TimeUnit.SECONDS);

		// STOMP 1.0 客户端不带 accept-version，订阅可不带 id
		StompTestClient stomp10 = new StompTestClient(port, null);
		stomp10.send("CONNECT", null, "login", "guest", "passcode", "guest", "uuid", "c0");
		assertEquals("CONNECTED", stomp10.next().command);
		stomp10.send("SUBSCRIBE", null, "destination", "/topic/stomp10", "receipt", "r-10");
		assertEquals("RECEIPT", stomp10.next().command);
		client.send("SEND", "hello", "destination", "/topic/stomp10");
		assertEquals("hello", stomp10.next().body);
		// The next frame on client must be this RECEIPT, which shows the SEND brought the sender
		// nothing else.
		client.subscribe("sub-c", "/topic/connect");
	}

	@Test
	public void sendReachesEachSubscriberOfTheDestinationOnce() throws Exception {
		StompTestClient first = new StompTestClient(port, "s1");
		first.subscribe("sub-a", "/topic/send");
		// 再次订阅替换前一次，不重复
		first.subscribe("sub-a", "/topic/send");
		StompTestClient second = new StompTestClient(port, "s2");
		second.subscribe("sub-b", "/topic/send");
		StompTestClient sender = new StompTestClient(port, "s3");
		sender.subscribe("sub-c", "/topic/other");

		sender.send("SEND", "hello", "destination", "/topic/send");
		assertMessage(first.next(), "sub-a");
		assertMessage(second.next(), "sub-b");
		// 之后的回执前再无 MESSAGE：每个订阅者只收到一次，其他主题的订阅者收不到
		first.subscribe("sub-x", "/topic/x1");
		sender.subscribe("sub-y", "/topic/x2");
	}

	private static void assertMessage(Frame message, String subscription) {
		assertEquals("MESSAGE", message.command);
		assertEquals("/topic/send", message.headers.get("destination"));
		assertEquals(subscription, message.headers.get("subscription"));
		// content-length 5 is the byte length of the body hello.
		assertEquals("5", message.headers.get("content-length"));
		assertEquals("hello", message.body);
	}

	@Test
	public void unsubscribeWithTheSubscriptionIdStopsItsMessages() throws Exception {
		StompTestClient leaving = new StompTestClient(port, "u1");
		leaving.subscribe("sub-u", "/topic/unsub");
		leaving.subscribe("sub-v", "/topic/unsub-2");
		StompTestClient staying = new StompTestClient(port, "u2");
		staying.subscribe("sub-s", "/topic/unsub");

		// An id with no subscription behind it changes nothing, because the next SEND still
		// reaches sub-u.
		leaving.send("UNSUBSCRIBE", null, "id", "sub-other");
		leaving.send("SEND", "first", "destination", "/topic/unsub");
		// leaving is itself subscribed to /topic/unsub, so it receives its own message.
		Frame first = leaving.next();
		assertEquals("first", first.body);
		assertEquals("sub-u", first.headers.get("subscription"));
		assertEquals("first", staying.next().body);

		leaving.send("UNSUBSCRIBE", null, "id", "sub-u");
		leaving.send("SEND", "again", "destination", "/topic/unsub");
		assertEquals("again", staying.next().body);
		// 下一帧是另一订阅的 MESSAGE：取消的订阅不再收到
		leaving.send("SEND", "other", "destination", "/topic/unsub-2");
		assertEquals("other", leaving.next().body);
	}

	@Test
	public void disconnectAndClientErrorCloseTheConnection() throws Exception {
		StompTestClient leaving = new StompTestClient(port, "d1");
		leaving.send("DISCONNECT", null);
		leaving.closed.get(5, TimeUnit.SECONDS);

		StompTestClient failing = new StompTestClient(port, "d2");
		// A client-sent ERROR frame, here with body broken, makes the server close the connection
		// just as DISCONNECT does.
		failing.send("ERROR", "broken", "message", "client failed");
		failing.closed.get(5, TimeUnit.SECONDS);
	}
}
