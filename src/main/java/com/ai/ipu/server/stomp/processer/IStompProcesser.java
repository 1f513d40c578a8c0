package com.ai.ipu.server.stomp.processer;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.stomp.StompFrame;

/**
 * The implementations here return null when they have no reply frame.
 */
public interface IStompProcesser {

	/**
	 * 执行处理
	 * 
	 * @param ctx Netty Ctx
	 * @param frame Stomp Frame
	 */
	public StompFrame process(ChannelHandlerContext ctx, StompFrame frame) throws Exception;
}
