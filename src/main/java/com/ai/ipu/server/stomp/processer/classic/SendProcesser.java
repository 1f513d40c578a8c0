/*
 * Handles a STOMP SEND frame by fanning its body out as a MESSAGE frame to each open, active
 * channel subscribed to the frame's destination. The subscriber set comes from the topic registry
 * in StompServerManager. Each channel's subscription id for that destination is read from the
 * per-channel map that SubscribeProcesser fills. Returning null means no reply frame goes back to
 * the sender.
 */
package com.ai.ipu.server.stomp.processer.classic;

import com.ai.ipu.server.stomp.manager.StompServerManager;
import com.ai.ipu.server.stomp.manager.TopicChannelEntity;
import com.ai.ipu.server.stomp.processer.IStompProcesser;
import com.ai.ipu.server.stomp.util.NettyAttrUtil;
import com.ai.ipu.server.stomp.util.NettyStompUtil;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.stomp.DefaultStompFrame;
import io.netty.handler.codec.stomp.StompCommand;
import io.netty.handler.codec.stomp.StompFrame;
import io.netty.handler.codec.stomp.StompHeaders;
import io.netty.util.CharsetUtil;

import java.util.Random;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendProcesser implements IStompProcesser {

	private static final Logger log = LoggerFactory.getLogger(SendProcesser.class);

	/**
	 * The seed is fixed, so each new processer draws the same sequence of message ids. Ids fall in
	 * 0 to 99998, and a value may repeat.
	 */
	private Random random = new Random(47);
	
	@Override
	public StompFrame process(ChannelHandlerContext ctx, StompFrame frame) throws Exception {
		String destination = frame.headers().getAsString(StompHeaders.DESTINATION);
		String contentLength = frame.headers().getAsString(StompHeaders.CONTENT_LENGTH);
		// The body is read through readBytes, which advances the frame's reader index, so the
		// incoming content is consumed here.
		String context = NettyStompUtil.transByteBufToString(frame.content());
		log.debug("[Stomp Send]destination:" + destination + ";context:" + context + ";content_length:" + contentLength);
		
		TopicChannelEntity topicChannelEntity = StompServerManager.getInstance().getTopicChannelEntity(destination);
		if (topicChannelEntity != null) {
			Set<Channel> channels = topicChannelEntity.getChannels();
			for (Channel channel: channels) {
				// A channel that has gone inactive or closed but is still in the subscriber set is
				// skipped rather than written to.
				if (channel.isActive() && channel.isOpen()) {
					StompFrame messageFrame = new DefaultStompFrame(StompCommand.MESSAGE);
					messageFrame.headers().set(StompHeaders.DESTINATION, destination);
					// This is the id the client sent when it subscribed to this destination on
					// this channel. The value is null if this channel's map has no entry for the
					// destination.
					messageFrame.headers().set(StompHeaders.SUBSCRIPTION, NettyAttrUtil.takeSubscriptionIds(channel).get(destination));
					messageFrame.headers().set(StompHeaders.MESSAGE_ID, String.valueOf(random.nextInt(99999)));
					byte[] body = context.getBytes(CharsetUtil.UTF_8);
					// content-length is the UTF-8 byte count rather than the character count, so
					// for example "é" gives 2, not 1.
					messageFrame.headers().set(StompHeaders.CONTENT_LENGTH, String.valueOf(body.length));
					messageFrame.content().writeBytes(body);
					channel.writeAndFlush(messageFrame);
				}
			}
		}
		
		return null;
	}

}
