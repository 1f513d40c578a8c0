/*
 * Counts business traffic on a STOMP channel: inbound SEND frames and outbound MESSAGE frames each
 * add one message and their body length in bytes to per-channel, per-client and server-wide
 * counters. The MetricsHandler base supplies the bizRead and bizWrite hooks along with the
 * clientId. Any other message type or STOMP command passes through without being counted.
 */
package com.ai.ipu.server.stomp.metrics;

import com.ai.ipu.server.connect.metrics.ChannelMetricsCollector;
import com.ai.ipu.server.connect.metrics.ClientMetricsCollector;
import com.ai.ipu.server.connect.metrics.MetricsHandler;
import com.ai.ipu.server.connect.metrics.ServerMetricsCollector;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.handler.codec.stomp.StompCommand;
import io.netty.handler.codec.stomp.StompFrame;

public class StompMetricsHandler extends MetricsHandler {

	@Override
	protected void bizRead(ChannelHandlerContext ctx, Object msg, String clientId) throws Exception {
		Channel ch = ctx.channel();
		if (msg instanceof StompFrame) {
			StompFrame frame = (StompFrame) msg;
			// Only SEND frames count as reads; control frames such as CONNECT or SUBSCRIBE are
			// left out.
			if(frame.command().equals(StompCommand.SEND)) {	
				// readableBytes measures the body without moving the reader index, so later
				// handlers still get the whole body; a SEND with an empty body counts as one
				// message of 0 bytes.
				int readLength = frame.content().readableBytes();
				ChannelMetricsCollector.incrementBizRead(ch);
				ChannelMetricsCollector.incrementBizReadByte(ch, readLength);
				// With a null clientId the per-client counters are skipped, while channel and
				// server totals still grow.
				if (clientId != null) {
					ClientMetricsCollector.incrementBizRead(clientId);
					ClientMetricsCollector.incrementBizReadByte(clientId, readLength);
				}
				ServerMetricsCollector.incrementBizRead();
				ServerMetricsCollector.incrementBizReadByte(readLength);
			}
		}
	}

	@Override
	protected void bizWrite(ChannelHandlerContext ctx, Object msg, ChannelPromise promise, String clientId)
			throws Exception {
		Channel ch = ctx.channel();
		if (msg instanceof StompFrame) {
			StompFrame frame = (StompFrame) msg;
			// On the write side, only MESSAGE frames pushed to subscribers count.
			if(frame.command().equals(StompCommand.MESSAGE)) {				
				int writeLength = frame.content().readableBytes();
				ChannelMetricsCollector.incrementBizWrite(ch);
				ChannelMetricsCollector.incrementBizWriteByte(ch, writeLength);
				if (clientId != null) {
					ClientMetricsCollector.incrementBizWrite(clientId);
					ClientMetricsCollector.incrementBizWriteByte(clientId, writeLength);
				}
				ServerMetricsCollector.incrementBizWrite();
				ServerMetricsCollector.incrementBizWriteByte(writeLength);
			}
		}
	}
}
