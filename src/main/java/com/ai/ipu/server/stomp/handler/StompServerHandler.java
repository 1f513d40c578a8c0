/*
 * Hands each decoded STOMP frame to the processer registered for its command and writes back any
 * frame the processer returns. When a connection closes, it unsubscribes the channel, keyed by its
 * long id, from every topic in the channel's subscription map. On an exception it sends an ERROR
 * frame and closes the connection.
 */
package com.ai.ipu.server.stomp.handler;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.server.connect.ps.impl.Subscriber;
import com.ai.ipu.server.stomp.processer.IStompProcesser;
import com.ai.ipu.server.stomp.processer.StompProcesserManager;
import com.ai.ipu.server.stomp.util.NettyAttrUtil;
import com.ai.ipu.server.stomp.util.NettyStompUtil;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.stomp.StompFrame;

public class StompServerHandler extends SimpleChannelInboundHandler<StompFrame> {

    private static ILogger log = IpuLoggerFactory.createLogger(StompServerHandler.class);

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, StompFrame frame) throws Exception {
        IStompProcesser stompProcesser = StompProcesserManager.getProcesser(frame.command());
        // SimpleChannelInboundHandler releases the frame after channelRead0 returns, so a
        // processer must not keep the frame's content beyond this call.
        StompFrame returnFrame = stompProcesser.process(ctx, frame);
        if (returnFrame != null) {
            ctx.writeAndFlush(returnFrame);
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        // 连接关闭时取消它的全部订阅
        for (String topic : NettyAttrUtil.takeSubscriptionIds(ctx.channel()).keySet()) {
            new Subscriber(ctx.channel().id().asLongText()).unsubscribe(topic);
        }
        super.channelInactive(ctx);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable e) throws Exception {
        log.error("异常:" + e.getMessage());
        StompFrame errorFrame = NettyStompUtil.createErrorFrame(e.getMessage());
        ctx.writeAndFlush(errorFrame);
        e.printStackTrace();
        // 关闭连接
        ctx.close();
    }
}
