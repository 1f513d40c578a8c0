/* Stand-in for the maker's library com.ai.ipu.server.connect, which no registry serves. */
package com.ai.ipu.server.connect.auth;

import com.ailk.common.data.IData;

import io.netty.channel.Channel;

public interface IAuthenticator {

	boolean checkValid(Channel channel, String clientId, String login, String passcode, IData param);
}
