package com.ai.ipu.server.stomp.processer;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.stomp.StompFrame;

public class UnsubscribeProcesser implements IStompProcesser {

	@Override
	public StompFrame process(ChannelHandlerContext ctx, StompFrame frame) {
		return null;
	}

}
