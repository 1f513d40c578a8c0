/* Stand-in for the maker's library com.ai.ipu.server.connect, which no registry serves:
 * counts live channels and hands each read and write, with the channel's client id, to the subclass. */
package com.ai.ipu.server.connect.metrics;

import com.ai.ipu.server.connect.util.NettyAttrUtil;

import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;

public abstract class MetricsHandler extends ChannelDuplexHandler {

	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {
		ServerMetricsCollector.incrementChannelCount();
		super.channelActive(ctx);
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		ServerMetricsCollector.decrementChannelCount();
		super.channelInactive(ctx);
	}

	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
		bizRead(ctx, msg, NettyAttrUtil.takeClientId(ctx.channel()));
		super.channelRead(ctx, msg);
	}

	@Override
	public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
		bizWrite(ctx, msg, promise, NettyAttrUtil.takeClientId(ctx.channel()));
		super.write(ctx, msg, promise);
	}

	protected abstract void bizRead(ChannelHandlerContext ctx, Object msg, String clientId) throws Exception;

	protected abstract void bizWrite(ChannelHandlerContext ctx, Object msg, ChannelPromise promise, String clientId)
			throws Exception;
}
