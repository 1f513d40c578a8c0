/*
 * Handles a STOMP SUBSCRIBE frame by recording the subscription on the client's channel and in the
 * shared topic registry, then answering with a RECEIPT frame.
 */
package com.ai.ipu.server.stomp.processer.classic;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.server.stomp.manager.StompServerManager;
import com.ai.ipu.server.stomp.processer.IStompProcesser;
import com.ai.ipu.server.stomp.util.NettyAttrUtil;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.stomp.DefaultStompFrame;
import io.netty.handler.codec.stomp.StompCommand;
import io.netty.handler.codec.stomp.StompFrame;
import io.netty.handler.codec.stomp.StompHeaders;

public class SubscribeProcesser implements IStompProcesser {
	
	private static final ILogger log = IpuLoggerFactory.createLogger(SubscribeProcesser.class);

	@Override
	public StompFrame process(ChannelHandlerContext ctx, StompFrame frame) {
		String subDestination = frame.headers().getAsString(StompHeaders.DESTINATION);
		String receipt = frame.headers().getAsString(StompHeaders.RECEIPT);
		String id = frame.headers().getAsString(StompHeaders.ID);
		log.debug("[Stomp Subscribe]subDestination:" + subDestination + ";receipt:" + receipt + ";id:" + id);
		
		Channel channel = ctx.channel();
		// 保存接收者与发送数据需要的id和receipt
		NettyAttrUtil.saveReceipt(channel, receipt);
		// SendProcesser later reads this destination-to-id entry to fill the subscription header.
		// Subscribing to the same destination again replaces the earlier id.
		NettyAttrUtil.takeSubscriptionIds(channel).put(subDestination, id);
		
		// 将订阅主题和管道之间维持关系
		StompServerManager.getInstance().subscribe(channel, subDestination);
		
		// 全部处理完成后，返回成功回执
		StompFrame receiptFrame = new DefaultStompFrame(StompCommand.RECEIPT);
		// A RECEIPT frame is returned even when the client sent no receipt header; it just has no
		// receipt-id.
		if (receipt != null) {
			receiptFrame.headers().set(StompHeaders.RECEIPT_ID, receipt);
		}
		return receiptFrame;
	}

}
