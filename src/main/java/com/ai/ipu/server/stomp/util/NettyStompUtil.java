package com.ai.ipu.server.stomp.util;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.stomp.DefaultStompFrame;
import io.netty.handler.codec.stomp.StompCommand;
import io.netty.handler.codec.stomp.StompFrame;
import io.netty.handler.codec.stomp.StompHeaders;
import io.netty.util.CharsetUtil;

import java.io.UnsupportedEncodingException;

public class NettyStompUtil {

	public static String transByteBufToString(ByteBuf payload) throws UnsupportedEncodingException {
		byte[] byteArray = new byte[payload.readableBytes()];
		payload.readBytes(byteArray);
		String result = new String(byteArray, "UTF-8");
		return result;
	}

	public static StompFrame createErrorFrame(String message) {
		StompFrame errroFrame = new DefaultStompFrame(StompCommand.ERROR);
		errroFrame.headers().set(StompHeaders.MESSAGE, message);
		return errroFrame;
	}

	public static StompFrame createErrorFrame(String message, String context) {
		StompFrame errroFrame = new DefaultStompFrame(StompCommand.ERROR);
		errroFrame.headers().set(StompHeaders.MESSAGE, message);
		byte[] body = context.getBytes(CharsetUtil.UTF_8);
		errroFrame.headers().set(StompHeaders.CONTENT_LENGTH, String.valueOf(body.length));
		errroFrame.headers().set(StompHeaders.CONTENT_TYPE, "text/plain");
		errroFrame.content().writeBytes(body);
		return errroFrame;
	}

}
