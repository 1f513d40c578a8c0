/*
 * Keeps the topic-to-subscribers registry used for STOMP routing. subscribe creates a topic's
 * entity on first use and adds the channel, while unsubscribe removes the channel and drops the
 * topic once it has no subscribers; the lookups serve message delivery.
 */
package com.ai.ipu.server.stomp.manager;

import io.netty.channel.Channel;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class StompServerManager {

	/**
	 * 存放主题与订阅该主题的客户端连接，一个主题对应多个客户端
	 */
	private final static ConcurrentMap<String, TopicChannelEntity> topicChannelMapped = new ConcurrentHashMap<>();

	private static StompServerManager stompServerManager;

	private StompServerManager() {

	}

	/**
	 * Created lazily on the first call; all state lives in the static map, so every instance
	 * shares it.
	 */
	public static StompServerManager getInstance() {
		if (stompServerManager == null) {
			stompServerManager = new StompServerManager();
		}
		return stompServerManager;
	}

	/**
	 * 记录连接对主题的订阅
	 */
	public void subscribe(Channel channel, String topic) {
		if (channel == null || topic == null){
			return;
		}
		TopicChannelEntity topicChannelEntity =topicChannelMapped.computeIfAbsent(topic, TopicChannelEntity::new);
		topicChannelEntity.addChannel(channel);
	}

	/**
	 * 描述连接对主题的取消订阅，主题无订阅者时移除该主题
	 */
	public void unsubscribe(Channel channel, String topic) {
		if (channel == null || topic == null){
			return;
		}
		TopicChannelEntity topicChannelEntity =topicChannelMapped.get(topic);
		if(topicChannelEntity != null){
			topicChannelEntity.removeChannel(channel);
			if(topicChannelEntity.getChannels().isEmpty()){
				topicChannelMapped.remove(topic);
			}
		}
	}

	/**
	 * Returns the live map itself, so callers see the registry's changes and can change it
	 * directly.
	 */
	public ConcurrentMap<String, TopicChannelEntity> getTopicChannelEntitys(){
		return topicChannelMapped;
	}

	public TopicChannelEntity getTopicChannelEntity(String topic){
		return topicChannelMapped.get(topic);
	}

}
