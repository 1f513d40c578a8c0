/*
 * Returns metrics for one client's connection, found through NettyChannelUtil by the client_id
 * request parameter.
 */
package com.ai.ipu.server.stomp.action;

import com.ai.ipu.server.connect.action.IHttpAction;
import com.ai.ipu.server.connect.metrics.MetricsManager;
import com.ai.ipu.server.stomp.util.NettyChannelUtil;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import io.netty.channel.Channel;

public class StatisticsForChannelAction implements IHttpAction {
    @Override
    public IData doAction(IData param) {
        String clientId = param.getString("client_id");
        Channel channel = NettyChannelUtil.getChannel(clientId);
        // When no channel is found, the reply holds only an X_RESULT_INFO message naming the
        // client id and no statistics.
        if (null == channel) {
            IData result = new DataMap();
            result.put("X_RESULT_INFO", "客户端[" + clientId + "]对应连接不存在");
            return result;
        }
        return MetricsManager.takeChannelStatistics(channel);
    }

}
