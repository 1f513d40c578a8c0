/*
 * Pairs one topic name with a concurrent set of channels. Adding a channel twice keeps one entry,
 * and getChannels returns the live set itself, which may be iterated while other threads add or
 * remove channels.
 */
package com.ai.ipu.server.stomp.manager;

import io.netty.channel.Channel;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 一个主题及订阅该主题的客户端连接
 */
public class TopicChannelEntity {

	private final String topic;

	private final Set<Channel> channels = ConcurrentHashMap.newKeySet();

	public TopicChannelEntity(String topic) {
		this.topic = topic;
	}

	public void addChannel(Channel channel) {
		channels.add(channel);
	}

	public void removeChannel(Channel channel) {
		channels.remove(channel);
	}

	public Set<Channel> getChannels() {
		return channels;
	}

}
