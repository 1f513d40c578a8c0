/* Stand-in for the maker's library com.ai.ipu.server.connect, which no registry serves: counters by client id. */
package com.ai.ipu.server.connect.metrics;

import static com.ai.ipu.server.connect.metrics.ChannelMetricsCollector.*;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLongArray;

public class ClientMetricsCollector {
	private static final Map<String, AtomicLongArray> clientCounters = new ConcurrentHashMap<String, AtomicLongArray>();

	private static AtomicLongArray takeCounters(String clientId) {
		return clientCounters.computeIfAbsent(clientId, id -> new AtomicLongArray(4));
	}

	public static void incrementBizRead(String clientId) {
		takeCounters(clientId).incrementAndGet(BIZ_READ);
	}

	public static void incrementBizReadByte(String clientId, int length) {
		takeCounters(clientId).addAndGet(BIZ_READ_BYTE, length);
	}

	public static void incrementBizWrite(String clientId) {
		takeCounters(clientId).incrementAndGet(BIZ_WRITE);
	}

	public static void incrementBizWriteByte(String clientId, int length) {
		takeCounters(clientId).addAndGet(BIZ_WRITE_BYTE, length);
	}
}
