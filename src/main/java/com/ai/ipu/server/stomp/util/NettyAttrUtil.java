/*
 * Stores per-connection STOMP state as Netty channel attributes, so login, passcode, the last
 * receipt, an id and the subscription map stay tied to each channel. The save methods overwrite,
 * and the take methods return null when nothing was saved. The subscription map is created lazily
 * on first access.
 */
package com.ai.ipu.server.stomp.util;

import io.netty.channel.Channel;
import io.netty.util.AttributeKey;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NettyAttrUtil {
	
	public static final String ATTR_LOGIN = "login";
	public static final String ATTR_PASSCODE = "passcode";
	public static final String ATTR_RECEIPT = "receipt";
	public static final String ATTR_ID = "id";
	public static final String ATTR_SUBSCRIPTION_IDS = "subscription_ids";
	
	/**
	 * AttributeKey.valueOf returns the same key for the same name anywhere in the JVM, so these
	 * names must not clash with other attributes.
	 */
	private static final AttributeKey<String> ATTR_KEY_LOGIN = AttributeKey.valueOf(ATTR_LOGIN);
	private static final AttributeKey<String> ATTR_KEY_PASSCODE = AttributeKey.valueOf(ATTR_PASSCODE);
	private static final AttributeKey<String> ATTR_KEY_RECEIPT = AttributeKey.valueOf(ATTR_RECEIPT);
	private static final AttributeKey<String> ATTR_KEY_ID = AttributeKey.valueOf(ATTR_ID);
	private static final AttributeKey<Map<String, String>> ATTR_KEY_SUBSCRIPTION_IDS = AttributeKey.valueOf(ATTR_SUBSCRIPTION_IDS);

	public static <Type> Type getAttribute(Channel channel, AttributeKey<Type> key) {
		return channel.attr(key).get();
	}

	public static <Type> void setAttribute(Channel channel, AttributeKey<Type> key, Type value) {
		channel.attr(key).set(value);
	}

	public static void saveLogin(Channel channel, String login) {
		channel.attr(ATTR_KEY_LOGIN).set(login);
	}

	public static String takeLogin(Channel channel) {
		return getAttribute(channel, ATTR_KEY_LOGIN);
	}

	public static void savePasscode(Channel channel, String passcode) {
		channel.attr(ATTR_KEY_PASSCODE).set(passcode);
	}

	public static String takePasscode(Channel channel) {
		return getAttribute(channel, ATTR_KEY_PASSCODE);
	}

	public static void saveReceipt(Channel channel, String receipt) {
		channel.attr(ATTR_KEY_RECEIPT).set(receipt);
	}

	public static String takeReceipt(Channel channel) {
		return getAttribute(channel, ATTR_KEY_RECEIPT);
	}

	public static void saveId(Channel channel, String id) {
		channel.attr(ATTR_KEY_ID).set(id);
	}

	public static String takeId(Channel channel) {
		return getAttribute(channel, ATTR_KEY_ID);
	}

	/**
	 * 通道的订阅：主题 → 订阅ID
	 */
	public static Map<String, String> takeSubscriptionIds(Channel channel) {
		Map<String, String> subscriptionIds = getAttribute(channel, ATTR_KEY_SUBSCRIPTION_IDS);
		// setIfAbsent followed by a second read means two threads touching a new channel both end
		// up with whichever map was stored first.
		if (subscriptionIds == null) {
			channel.attr(ATTR_KEY_SUBSCRIPTION_IDS).setIfAbsent(new ConcurrentHashMap<String, String>());
			subscriptionIds = getAttribute(channel, ATTR_KEY_SUBSCRIPTION_IDS);
		}
		return subscriptionIds;
	}

	/**
	 * 取消订阅ID，返回其主题；无此订阅ID时返回 null
	 */
	public static String removeSubscriptionId(Channel channel, String id) {
		Map<String, String> subscriptionIds = takeSubscriptionIds(channel);
		// Removes the first topic whose id matches the value. For example, with {a:s1, b:s2},
		// removing s2 returns b and leaves {a:s1}. ConcurrentHashMap allows removal during keySet
		// iteration, and the loop returns right after it.
		for (String topic : subscriptionIds.keySet()) {
			if (subscriptionIds.remove(topic, id)) {
				return topic;
			}
		}
		return null;
	}
	
}
