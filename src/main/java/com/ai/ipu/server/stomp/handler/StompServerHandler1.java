/*
 * Handles STOMP frames by keeping all routing in StompServerManager and in per-channel attributes.
 * SUBSCRIBE records a destination-to-id pair on the channel and registers the channel under that
 * destination. SEND writes a MESSAGE frame to each active channel under the destination, and
 * UNSUBSCRIBE and channel closure undo the registration. The channel's subscription map is the
 * shared state: it fills the subscription header of outgoing messages and lists the topics to
 * clear when the channel closes.
 */
package com.ai.ipu.server.stomp.handler;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.server.stomp.manager.StompServerManager;
import com.ai.ipu.server.stomp.manager.TopicChannelEntity;
import com.ai.ipu.server.stomp.util.NettyAttrUtil;
import com.ai.ipu.server.stomp.util.NettyStompUtil;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.stomp.DefaultStompFrame;
import io.netty.handler.codec.stomp.StompCommand;
import io.netty.handler.codec.stomp.StompFrame;
import io.netty.handler.codec.stomp.StompHeaders;
import io.netty.util.CharsetUtil;

import java.util.Set;

/**
 * 按 STOMP 命令直接处理帧的服务端处理器：连接、订阅、取消订阅、向订阅者转发消息及断开连接。
 */
public class StompServerHandler1 extends SimpleChannelInboundHandler<StompFrame> {

    private static ILogger log = IpuLoggerFactory.createLogger(StompServerHandler1.class);

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        log.debug("=======channelActive=======");
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        log.error("=======触发了exceptionCaught事件=======" + cause.getMessage());
        ctx.writeAndFlush(NettyStompUtil.createErrorFrame(cause.getMessage()));
        ctx.close();
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        // 连接关闭时取消它的全部订阅
        for (String topic : NettyAttrUtil.takeSubscriptionIds(ctx.channel()).keySet()) {
            StompServerManager.getInstance().unsubscribe(ctx.channel(), topic);
        }
        super.channelInactive(ctx);
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, StompFrame frame) throws Exception {
        log.debug("=======channelRead frame=======" + frame.toString());
        log.debug("=======channel=======" + ctx.channel().toString());
        switch (frame.command()) {
            case CONNECT:
                // The login header is read only for the debug log, and the client's accept-version
                // value goes straight into the CONNECTED reply.
                String login = frame.headers().getAsString(StompHeaders.LOGIN);
                String accept_version = frame.headers().getAsString(StompHeaders.ACCEPT_VERSION);
                log.debug("=====connect(login:" + login + ";accept_version:" + accept_version + ")");
                ctx.writeAndFlush(NettyStompUtil.createConnectedFrame(accept_version));
                break;
            case SUBSCRIBE:
                String subDestination = frame.headers().getAsString(StompHeaders.DESTINATION);
                String receipt = frame.headers().getAsString(StompHeaders.RECEIPT);
                String id = frame.headers().getAsString(StompHeaders.ID);
                log.debug("=====subscribe(subDestination:" + subDestination + ";receipt:" + receipt + ";id:"+id+")");
                Channel channel = ctx.channel();
                NettyAttrUtil.saveReceipt(channel, receipt);
                // Keyed by destination, so a second subscription to the same destination keeps
                // only the latest id; for example, destination /topic/a with id sub-0 stores
                // {/topic/a=sub-0}.
                NettyAttrUtil.takeSubscriptionIds(channel).put(subDestination, id);
                StompServerManager.getInstance().subscribe(channel, subDestination);
                StompFrame receiptFrame = new DefaultStompFrame(StompCommand.RECEIPT);
                // The RECEIPT frame is sent even without a receipt header, and then it has no
                // receipt-id; with receipt r1 the reply carries receipt-id r1.
                if (receipt != null) {
                    receiptFrame.headers().set(StompHeaders.RECEIPT_ID, receipt);
                }
                ctx.writeAndFlush(receiptFrame);
                break;
            case SEND:
                String destination = frame.headers().getAsString(StompHeaders.DESTINATION);
                String content_length = frame.headers().getAsString(StompHeaders.CONTENT_LENGTH);
                String context = NettyStompUtil.transByteBufToString(frame.content());
                log.debug("=====send(destination:" + destination + ";context:" + context + ";content_length:"+content_length+")");
                TopicChannelEntity topicChannelEntity = StompServerManager.getInstance().getTopicChannelEntity(destination);
                // A destination with no subscribers gives null and the message is dropped without
                // any reply; a sender that is itself subscribed also receives its own message.
                if (topicChannelEntity != null) {
                    Set<Channel> concurrentSet = topicChannelEntity.getChannels();
                    for (Channel chn : concurrentSet) {
                        if (chn.isActive() && chn.isOpen()) {
                            StompFrame messageFrame = new DefaultStompFrame(StompCommand.MESSAGE);
                            messageFrame.headers().set(StompHeaders.DESTINATION, destination);
                            messageFrame.headers().set(StompHeaders.SUBSCRIPTION, NettyAttrUtil.takeSubscriptionIds(chn).get(destination));
                            // 添加消息id[版本1.2必须要（this header is required for STOMP version1.2）]
                            messageFrame.headers().set(StompHeaders.MESSAGE_ID, "0-0"); // 自定义id
                            if (content_length == null) {
                                // Computed once from the UTF-8 byte count and then reused for
                                // later subscribers; "hi" gives 2 and "你好" gives 6.
                                content_length = context.getBytes(CharsetUtil.UTF_8).length + "";
                            }
                            messageFrame.headers().set(StompHeaders.CONTENT_LENGTH, content_length);
                            messageFrame.content().writeBytes(context.getBytes(CharsetUtil.UTF_8));
                            chn.writeAndFlush(messageFrame);
                        }
                    }
                }
                break;
            case UNSUBSCRIBE:
                String unsubscribeId = frame.headers().getAsString(StompHeaders.ID);
                // The result of removeSubscriptionId is used as the topic; when it is null, the
                // manager returns without changing anything.
                StompServerManager.getInstance().unsubscribe(ctx.channel(), NettyAttrUtil.removeSubscriptionId(ctx.channel(), unsubscribeId));
                break;
            // ERROR and DISCONNECT both just close the connection; any command not listed here is
            // ignored without a reply.
            case ERROR:
                log.error("服务端收到ERROR，异常断开连接，异常信息在哪里？？？");
                ctx.close();
                break;
            case DISCONNECT:
                log.debug("服务端收到DISCONNECT，正常断开连接");
                // 关闭连接，会触发 channelInactive
                ctx.close();
                break;
        }
    }
}
