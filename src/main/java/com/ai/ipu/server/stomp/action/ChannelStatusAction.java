/*
 * Reports, in one map, the metrics collector's channel count, the number of entries in the
 * client-to-channel map and the number of topics held by EventChannelTool; the request parameters
 * are not read.
 */
package com.ai.ipu.server.stomp.action;

import com.ai.ipu.server.connect.action.IHttpAction;
import com.ai.ipu.server.connect.metrics.ServerMetricsCollector;
import com.ai.ipu.server.connect.ps.EventChannelTool;
import com.ai.ipu.server.stomp.util.NettyChannelUtil;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

public class ChannelStatusAction implements IHttpAction {
    @Override
    public IData doAction(IData param) {
        IData result = new DataMap();
        result.put("channel_count", ServerMetricsCollector.getChannelCount());
        result.put("channel_entity_count", NettyChannelUtil.getClientChannelMapped().size());
        result.put("topic_entity_count", EventChannelTool.getTopicSize());
        return result;
    }
}
