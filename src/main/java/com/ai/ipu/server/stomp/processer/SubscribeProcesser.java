/*
 * Handles SUBSCRIBE. It stores the client's subscription id per topic on the channel, registers
 * the channel under its long channel id, and subscribes a Subscriber with that same id. When the
 * topic is published to, the shared callback finds the channel by that id and writes a MESSAGE
 * frame. A RECEIPT frame is returned on every subscribe.
 */
package com.ai.ipu.server.stomp.processer;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.server.connect.ps.EventChannelTool;
import com.ai.ipu.server.connect.ps.ISubscriber;
import com.ai.ipu.server.connect.ps.impl.Subscriber;
import com.ai.ipu.server.stomp.util.NettyAttrUtil;
import com.ai.ipu.server.stomp.util.NettyChannelUtil;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.stomp.DefaultStompFrame;
import io.netty.handler.codec.stomp.StompCommand;
import io.netty.handler.codec.stomp.StompFrame;
import io.netty.handler.codec.stomp.StompHeaders;
import io.netty.util.CharsetUtil;

import java.util.Random;

public class SubscribeProcesser implements IStompProcesser {
	private static final ILogger log = IpuLoggerFactory.createLogger(SubscribeProcesser.class);

	@Override
	public StompFrame process(ChannelHandlerContext ctx, StompFrame frame) {
		String topic  = frame.headers().getAsString(StompHeaders.DESTINATION);
		String receipt  = frame.headers().getAsString(StompHeaders.RECEIPT);
		String id  = frame.headers().getAsString(StompHeaders.ID);
		
		log.debug("[Stomp Subscribe]destination:" + topic + ";receipt:" + receipt + ";id:" + id);
		
		//设置订阅者的ID
		Channel ch = ctx.channel();
		if (id != null) {
			// Without an id header nothing is stored, so later MESSAGE frames omit the
			// subscription header and UNSUBSCRIBE has no id to match.
			NettyAttrUtil.takeSubscriptionIds(ch).put(topic, id);
		}
		// The channel's long id, not the CONNECT client id, keys both the registry entry and the
		// Subscriber, which lets the callback find this channel again.
		String channelId = ch.id().asLongText();
		log.debug("[Channel ID]ID:" + channelId);
		
		//注册到ChannelUtil中
		NettyChannelUtil.registerClientId(channelId, ch);
		
		//订阅处理
		Subscriber subscriber = new Subscriber(channelId);
		subscriber.subscribe(topic, subscriberEvent);
		
		StompFrame receiptFrame = new DefaultStompFrame(StompCommand.RECEIPT);
		if (receipt != null) {
			receiptFrame.headers().set(StompHeaders.RECEIPT_ID, receipt);
		}
		return receiptFrame;
	}
	
	/**
	 * The manager holds one instance of this processor for all channels, so this event and its
	 * Random serve every subscription.
	 */
	private EventChannelTool.SubscriberEvent<?> subscriberEvent = new EventChannelTool.SubscriberEvent<String>() {
		private Random random = new Random(47);

		/**
         * 回调方法
         *
         * @param context  订阅内容
         * @param param    订阅者
         * @param strTopic 主题内容
         */
        @Override
        public void callback(String context, ISubscriber param, String strTopic) {
            String clientid = param.getId();
            Channel ch = NettyChannelUtil.getChannel(clientid);
            if (ch != null && ch.isActive() && ch.isOpen()) {
            	byte[] bytes = context.getBytes(CharsetUtil.UTF_8);
            	StompFrame messageFrame = new DefaultStompFrame(StompCommand.MESSAGE);
    			messageFrame.headers().set(StompHeaders.DESTINATION, strTopic);
    			String subscription = NettyAttrUtil.takeSubscriptionIds(ch).get(strTopic);
    			if (subscription != null) {
    				messageFrame.headers().set(StompHeaders.SUBSCRIPTION, subscription);
    			}
    			// Seeded with 47, the sequence starts the same way on every run; ids fall between
    			// 0 and 99998.
    			messageFrame.headers().set(StompHeaders.MESSAGE_ID, String.valueOf(random.nextInt(99999)));
    			// The length counts UTF-8 bytes, not characters: "héllo" is 5 characters but 6
    			// bytes.
    			messageFrame.headers().set(StompHeaders.CONTENT_LENGTH, String.valueOf(bytes.length));
    			messageFrame.content().writeBytes(bytes);
    			ch.writeAndFlush(messageFrame);
            }
        }
    };

}
