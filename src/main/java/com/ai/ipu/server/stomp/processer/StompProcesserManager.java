/*
 * Maps each handled STOMP command to one shared processor instance, built once when the class
 * loads and held in a read-only map.
 */
package com.ai.ipu.server.stomp.processer;

import io.netty.handler.codec.stomp.StompCommand;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class StompProcesserManager {
	private static final Map<StompCommand, IStompProcesser> processers;

	static {
		Map<StompCommand, IStompProcesser> map = new HashMap<StompCommand, IStompProcesser>(7);
		map.put(StompCommand.CONNECT, new ConnectProcesser());
		map.put(StompCommand.SEND, new SendProcesser());
		map.put(StompCommand.SUBSCRIBE, new SubscribeProcesser());
		map.put(StompCommand.UNSUBSCRIBE, new UnsubscribeProcesser());
		map.put(StompCommand.ERROR, new ErrorProcesser());
		map.put(StompCommand.DISCONNECT, new DisconnectProcesser());

		processers = Collections.unmodifiableMap(map);
	}

	/**
	 * 获取处理类
	 */
	public static IStompProcesser getProcesser(StompCommand type) {
		// Commands without an entry, such as ACK, NACK or BEGIN, yield null, which callers must
		// check before calling process.
		return processers.get(type);
	}
}
