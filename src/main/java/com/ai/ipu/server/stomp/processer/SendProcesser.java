/*
 * Handles SEND by publishing the frame body, read as a string, to the topic named in the
 * destination header through a new Publisher for that topic. The content-length header is only
 * logged.
 */
package com.ai.ipu.server.stomp.processer;

import com.ai.ipu.server.connect.ps.EventChannelTool;
import com.ai.ipu.server.connect.ps.ISubscriber;
import com.ai.ipu.server.connect.ps.impl.Publisher;
import com.ai.ipu.server.stomp.util.NettyStompUtil;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.stomp.StompFrame;
import io.netty.handler.codec.stomp.StompHeaders;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendProcesser implements IStompProcesser {
	private static final Logger log = LoggerFactory.getLogger(SendProcesser.class);
	@Override
	public StompFrame process(ChannelHandlerContext ctx, StompFrame frame) throws Exception {
		String topic = frame.headers().getAsString(StompHeaders.DESTINATION);
		String contentLength  = frame.headers().getAsString(StompHeaders.CONTENT_LENGTH);
		String context = NettyStompUtil.transByteBufToString(frame.content());
		
		log.debug("[Stomp Send]destination:" + topic + ";context:" + context + ";content_length:" + contentLength);
		Publisher publisher = new Publisher(topic);
		// The publish callback is empty, so nothing acts on it after publishing.
		EventChannelTool.PublisherEvent<?> publisherEvent = new EventChannelTool.PublisherEvent<String>(context) {
			@Override
			public void callback(String attach, ISubscriber... params) {

			}
		};
		publisher.publish(topic, publisherEvent);
		
		
		// No frame is returned, even when the client sent a receipt header.
		return null;
	}
}
