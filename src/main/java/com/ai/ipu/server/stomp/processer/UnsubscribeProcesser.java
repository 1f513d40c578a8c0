/*
 * Handles UNSUBSCRIBE by removing the subscription id stored at subscribe time from the channel.
 * When that id maps to a topic, it unsubscribes the Subscriber keyed by the channel's long id. No
 * frame is returned.
 */
package com.ai.ipu.server.stomp.processer;

import com.ai.ipu.server.connect.ps.impl.Subscriber;
import com.ai.ipu.server.stomp.util.NettyAttrUtil;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.stomp.StompFrame;
import io.netty.handler.codec.stomp.StompHeaders;

public class UnsubscribeProcesser implements IStompProcesser {

	@Override
	public StompFrame process(ChannelHandlerContext ctx, StompFrame frame) {
		String id  = frame.headers().getAsString(StompHeaders.ID);
		
		//订阅时保存的ID才取消该订阅
		Channel ch = ctx.channel();
		String topic = NettyAttrUtil.removeSubscriptionId(ch, id);
		if (topic != null) {
			new Subscriber(ch.id().asLongText()).unsubscribe(topic);
		}
		return null;
	}

}
