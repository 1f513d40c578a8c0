/* Stand-in for the maker's library com.ai.ipu.server.connect, which no registry serves: server-wide counters. */
package com.ai.ipu.server.connect.metrics;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class ServerMetricsCollector {
	private static final AtomicInteger channelCount = new AtomicInteger();
	private static final AtomicLong bizRead = new AtomicLong();
	private static final AtomicLong bizReadByte = new AtomicLong();
	private static final AtomicLong bizWrite = new AtomicLong();
	private static final AtomicLong bizWriteByte = new AtomicLong();

	public static int getChannelCount() {
		return channelCount.get();
	}

	static void incrementChannelCount() {
		channelCount.incrementAndGet();
	}

	static void decrementChannelCount() {
		channelCount.decrementAndGet();
	}

	public static void incrementBizRead() {
		bizRead.incrementAndGet();
	}

	public static void incrementBizReadByte(int length) {
		bizReadByte.addAndGet(length);
	}

	public static void incrementBizWrite() {
		bizWrite.incrementAndGet();
	}

	public static void incrementBizWriteByte(int length) {
		bizWriteByte.addAndGet(length);
	}
}
