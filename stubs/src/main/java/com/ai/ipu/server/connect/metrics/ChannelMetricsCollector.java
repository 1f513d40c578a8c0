/* Stand-in for the maker's library com.ai.ipu.server.connect, which no registry serves:
 * counters of one channel, kept as a channel attribute. */
package com.ai.ipu.server.connect.metrics;

import io.netty.channel.Channel;
import io.netty.util.Attribute;
import io.netty.util.AttributeKey;

import java.util.concurrent.atomic.AtomicLongArray;

public class ChannelMetricsCollector {
	static final int BIZ_READ = 0;
	static final int BIZ_READ_BYTE = 1;
	static final int BIZ_WRITE = 2;
	static final int BIZ_WRITE_BYTE = 3;

	private static final AttributeKey<AtomicLongArray> ATTR_KEY_METRICS = AttributeKey.valueOf("metrics");

	static AtomicLongArray takeCounters(Channel channel) {
		Attribute<AtomicLongArray> attr = channel.attr(ATTR_KEY_METRICS);
		AtomicLongArray counters = attr.get();
		if (counters == null) {
			attr.setIfAbsent(new AtomicLongArray(4));
			counters = attr.get();
		}
		return counters;
	}

	public static void incrementBizRead(Channel channel) {
		takeCounters(channel).incrementAndGet(BIZ_READ);
	}

	public static void incrementBizReadByte(Channel channel, int length) {
		takeCounters(channel).addAndGet(BIZ_READ_BYTE, length);
	}

	public static void incrementBizWrite(Channel channel) {
		takeCounters(channel).incrementAndGet(BIZ_WRITE);
	}

	public static void incrementBizWriteByte(Channel channel, int length) {
		takeCounters(channel).addAndGet(BIZ_WRITE_BYTE, length);
	}
}
