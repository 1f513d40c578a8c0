/* Stand-in for the maker's library com.ai.ipu.server.connect, which no registry serves. */
package com.ai.ipu.server.connect.metrics;

import static com.ai.ipu.server.connect.metrics.ChannelMetricsCollector.*;

import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import io.netty.channel.Channel;

import java.util.concurrent.atomic.AtomicLongArray;

public class MetricsManager {

	public static IData takeChannelStatistics(Channel channel) {
		AtomicLongArray counters = takeCounters(channel);
		IData result = new DataMap();
		result.put("biz_read", counters.get(BIZ_READ));
		result.put("biz_read_byte", counters.get(BIZ_READ_BYTE));
		result.put("biz_write", counters.get(BIZ_WRITE));
		result.put("biz_write_byte", counters.get(BIZ_WRITE_BYTE));
		return result;
	}
}
