/* Stand-in for the maker's library com.ai.ipu.server.connect, which no registry serves. */
package com.ai.ipu.server.connect.ps.impl;

import com.ai.ipu.server.connect.ps.EventChannelTool;

public class Publisher {
	private final String id;

	public Publisher(String id) {
		this.id = id;
	}

	public <T> void publish(String topic, EventChannelTool.PublisherEvent<T> event) {
		EventChannelTool.publish(topic, event);
	}
}
