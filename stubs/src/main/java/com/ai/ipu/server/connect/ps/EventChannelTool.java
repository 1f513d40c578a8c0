/* Stand-in for the maker's library com.ai.ipu.server.connect, which no registry serves:
 * the topic registry, each topic with its subscribers (one entry per subscriber id) and their events. */
package com.ai.ipu.server.connect.ps;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EventChannelTool {
	private static final Map<String, Map<String, SimpleImmutableEntry<ISubscriber, SubscriberEvent<?>>>> topics =
			new ConcurrentHashMap<String, Map<String, SimpleImmutableEntry<ISubscriber, SubscriberEvent<?>>>>();

	public static abstract class PublisherEvent<T> {
		private final T attach;

		public PublisherEvent(T attach) {
			this.attach = attach;
		}

		public abstract void callback(T attach, ISubscriber... params);
	}

	public static abstract class SubscriberEvent<T> {

		public abstract void callback(T context, ISubscriber param, String topic);
	}

	/**
	 * 主题数（有订阅者的主题）
	 */
	public static int getTopicSize() {
		return topics.size();
	}

	public static void subscribe(String topic, ISubscriber subscriber, SubscriberEvent<?> event) {
		topics.compute(topic, (name, subscribers) -> {
			if (subscribers == null) {
				subscribers = new ConcurrentHashMap<String, SimpleImmutableEntry<ISubscriber, SubscriberEvent<?>>>();
			}
			subscribers.put(subscriber.getId(), new SimpleImmutableEntry<ISubscriber, SubscriberEvent<?>>(subscriber, event));
			return subscribers;
		});
	}

	/**
	 * 取消订阅，主题无订阅者时移除该主题
	 */
	public static void unsubscribe(String topic, ISubscriber subscriber) {
		topics.computeIfPresent(topic, (name, subscribers) -> {
			subscribers.remove(subscriber.getId());
			return subscribers.isEmpty() ? null : subscribers;
		});
	}

	/**
	 * 将发布事件的附件交给主题的每个订阅者，再以这些订阅者回调发布事件
	 */
	@SuppressWarnings("unchecked")
	public static <T> void publish(String topic, PublisherEvent<T> event) {
		List<ISubscriber> reached = new ArrayList<ISubscriber>();
		Map<String, SimpleImmutableEntry<ISubscriber, SubscriberEvent<?>>> subscribers = topics.get(topic);
		if (subscribers != null) {
			for (SimpleImmutableEntry<ISubscriber, SubscriberEvent<?>> entry : subscribers.values()) {
				((SubscriberEvent<T>) entry.getValue()).callback(event.attach, entry.getKey(), topic);
				reached.add(entry.getKey());
			}
		}
		event.callback(event.attach, reached.toArray(new ISubscriber[0]));
	}
}
