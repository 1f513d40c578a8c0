/*
 * Handles a STOMP CONNECT. It builds a client id from the uuid and login headers and checks the
 * credentials through the configured authenticator. It then closes any channel already registered
 * under that id, binds the id to the current channel and answers with a CONNECTED frame for the
 * requested protocol version.
 */
package com.ai.ipu.server.stomp.processer;

import com.ai.ipu.basic.util.IpuUtility;
import com.ai.ipu.server.connect.auth.AuthManager;
import com.ai.ipu.server.connect.auth.IAuthenticator;
import com.ai.ipu.server.connect.util.NettyAttrUtil;
import com.ai.ipu.server.stomp.util.IotStompServerConstants;
import com.ai.ipu.server.stomp.util.NettyChannelUtil;
import com.ai.ipu.server.stomp.util.NettyStompUtil;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.stomp.StompFrame;
import io.netty.handler.codec.stomp.StompHeaders;
import io.netty.util.AsciiString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectProcesser implements IStompProcesser {
	private static final Logger log = LoggerFactory.getLogger(ConnectProcesser.class);

	@Override
	public StompFrame process(ChannelHandlerContext ctx, StompFrame frame) {
		String login  = frame.headers().getAsString(StompHeaders.LOGIN);
		String passcode  = frame.headers().getAsString(StompHeaders.PASSCODE);
		String acceptVersion  = frame.headers().getAsString(StompHeaders.ACCEPT_VERSION);
		String host  = frame.headers().getAsString(StompHeaders.HOST);
		String uuid  = frame.headers().getAsString(AsciiString.cached("uuid"));
		
		// Plain concatenation, so a missing header adds the text "null": uuid "a1" with login
		// "bob" gives "a1bob", and with no uuid it gives "nullbob".
		String clientId = uuid + login;
		
		log.debug("[Stomp Connect]login:" + login + ";accept_version:" + acceptVersion + ";host:" + host + ";clientId:" + clientId);
		
		IAuthenticator authenticator = AuthManager.getAuthenticator();
		if (!authenticator.checkValid(ctx.channel(), clientId, login, passcode, null)) {
			// String.valueOf keeps the error arguments printable when login is absent.
			IpuUtility.errorCode(IotStompServerConstants.STOMP_SERVER_AUTH_FAILED, new String[]{String.valueOf(login), String.valueOf(clientId)});
		}
		
		//获取老的通道
		Channel oldChannel = NettyChannelUtil.getChannel(clientId);
		// A client reconnecting with the same id replaces its earlier connection rather than
		// keeping both open.
		if (oldChannel != null) {
			oldChannel.close();
		}
		
		//设置新的通道
		NettyAttrUtil.saveClientId(ctx.channel(), clientId);
		NettyChannelUtil.registerClientId(clientId, ctx.channel());
		
		return NettyStompUtil.createConnectedFrame(acceptVersion);
	}

}
