/*
 * Handles an ERROR frame from the peer by logging its message header and body text, closing the
 * channel and returning null instead of a reply frame.
 */
package com.ai.ipu.server.stomp.processer;

import com.ai.ipu.server.stomp.util.NettyStompUtil;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.stomp.StompFrame;
import io.netty.handler.codec.stomp.StompHeaders;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErrorProcesser implements IStompProcesser {
	private static final Logger log = LoggerFactory.getLogger(ErrorProcesser.class);

	@Override
	public StompFrame process(ChannelHandlerContext ctx, StompFrame frame) throws Exception {
		String message  = frame.headers().getAsString(StompHeaders.MESSAGE);
		// The body is decoded to text only for the log entry.
		String context = NettyStompUtil.transByteBufToString(frame.content());
		
		log.error("[Stomp context]message:" + message + ";context:" + context);
		
		ctx.close();
		
		return null;
	}

}
