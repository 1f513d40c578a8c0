/*
 * Builds each accepted connection's Netty pipeline: inbound data runs from the first handler to
 * the last, and outbound writes run back the other way. The HTTP handlers assemble the upgrade
 * request, and the WebSocket handler completes the handshake at websocketPath. The inline codec
 * then hands frame content to the STOMP decoder and wraps STOMP encoder output in text frames.
 * Whole STOMP frames thus reach the metrics handler and then StompServerHandler, and that
 * handler's replies pass back through the same stages.
 */
package com.ai.ipu.server.stomp;

import com.ai.ipu.server.stomp.handler.StompServerHandler;
import com.ai.ipu.server.stomp.metrics.StompMetricsHandler;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.MessageToMessageCodec;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;
import io.netty.handler.codec.stomp.StompSubframeAggregator;
import io.netty.handler.codec.stomp.StompSubframeDecoder;
import io.netty.handler.codec.stomp.StompSubframeEncoder;

import java.util.List;

public class WebSocketStompServerInitializer extends ChannelInitializer<SocketChannel> {
    /**
     * One limit serves two aggregators, the upgrade request and each reassembled STOMP frame, at
     * 65536 bytes (64 KiB); Netty's aggregators reject content beyond it.
     */
    private static final int MAX_CONTENT_LENGTH = 65536;
    private static final String STOMP_SUBPROTOCOLS = "v10.stomp,v11.stomp,v12.stomp";

    private String websocketPath;

    public WebSocketStompServerInitializer(String websocketPath) {
        this.websocketPath = websocketPath;
    }

    @Override
    protected void initChannel(SocketChannel ch) throws Exception {
        ChannelPipeline pipeline = ch.pipeline();
        pipeline.addLast(new HttpServerCodec());
        pipeline.addLast(new HttpObjectAggregator(MAX_CONTENT_LENGTH));
        pipeline.addLast(new WebSocketServerProtocolHandler(websocketPath, STOMP_SUBPROTOCOLS));
        // WebSocket 帧的内容交给 STOMP 解码，STOMP 编码后的字节以文本帧发出
        pipeline.addLast(new MessageToMessageCodec<WebSocketFrame, ByteBuf>() {
            @Override
            protected void encode(ChannelHandlerContext ctx, ByteBuf msg, List<Object> out) {
                // The codec releases msg once encode returns, and the frame wraps that same
                // buffer, so retain keeps it alive until the frame is written.
                out.add(new TextWebSocketFrame(msg.retain()));
            }

            @Override
            protected void decode(ChannelHandlerContext ctx, WebSocketFrame msg, List<Object> out) {
                // Likewise the incoming frame is released after decode, so its content is retained
                // before StompSubframeDecoder receives it.
                out.add(msg.content().retain());
            }
        });
        pipeline.addLast(new StompSubframeDecoder());
        pipeline.addLast(new StompSubframeEncoder());
        pipeline.addLast(new StompSubframeAggregator(MAX_CONTENT_LENGTH));
        pipeline.addLast(new StompMetricsHandler());
        pipeline.addLast(new StompServerHandler());
    }
}
