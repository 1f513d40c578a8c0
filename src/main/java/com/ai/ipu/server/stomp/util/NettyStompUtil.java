/*
 * Builds STOMP reply frames (CONNECTED and ERROR) and decodes frame bodies to UTF-8 text.
 */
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
		// Reading every readable byte moves the buffer's reader index to its end. An empty body
		// yields an empty string.
		byte[] byteArray = new byte[payload.readableBytes()];
		payload.readBytes(byteArray);
		return new String(byteArray, "UTF-8");
	}

	/**
	 * CONNECTED 帧：回应客户端的 accept-version，并取其中最高的版本
	 */
	public static StompFrame createConnectedFrame(String acceptVersion) {
		StompFrame connectedFrame = new DefaultStompFrame(StompCommand.CONNECTED);
		// A null accept-version leaves both version headers unset on the CONNECTED frame.
		if (acceptVersion != null) {
			connectedFrame.headers().set(StompHeaders.ACCEPT_VERSION, acceptVersion);
			// The version is picked by substring search. "1.0,1.1,1.2" gives 1.2, "1.0,1.1" gives
			// 1.1, and any other value falls back to 1.0.
			connectedFrame.headers().set(StompHeaders.VERSION, acceptVersion.contains("1.2") ? "1.2" : acceptVersion.contains("1.1") ? "1.1" : "1.0");
		}
		return connectedFrame;
	}

	public static StompFrame createErrorFrame(String message) {
		StompFrame errorFrame = new DefaultStompFrame(StompCommand.ERROR);
		errorFrame.headers().set(StompHeaders.MESSAGE, message);
		return errorFrame;
	}

	public static StompFrame createErrorFrame(String message, String context) {
		StompFrame errorFrame = new DefaultStompFrame(StompCommand.ERROR);
		errorFrame.headers().set(StompHeaders.MESSAGE, message);
		// The body is sent as plain text with its length in UTF-8 bytes, so the ERROR frame
		// carries both a short message header and a longer detail body.
		byte[] body = context.getBytes(CharsetUtil.UTF_8);
		errorFrame.headers().set(StompHeaders.CONTENT_LENGTH, String.valueOf(body.length));
		errorFrame.headers().set(StompHeaders.CONTENT_TYPE, "text/plain");
		errorFrame.content().writeBytes(body);
		return errorFrame;
	}

}
