/*
 * Keeps a process-wide, concurrent map from client id to channel. Registering an id already
 * present replaces its channel. getClientChannelMapped hands out the live map itself, not a
 * snapshot.
 */
package com.ai.ipu.server.stomp.util;

import io.netty.channel.Channel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NettyChannelUtil {
	
	private static final Map<String, Channel> clientChannelMapped = new ConcurrentHashMap<String, Channel>();
	
	public static void registerClientId(String clientId, Channel channel) {
		clientChannelMapped.put(clientId, channel);
	}

	public static Channel unregisterClientId(String clientId) {
		return clientChannelMapped.remove(clientId);
	}

	public static Channel getChannel(String clientId) {
		return clientChannelMapped.get(clientId);
	}

	public static Map<String, Channel> getClientChannelMapped() {
		return clientChannelMapped;
	}

}
