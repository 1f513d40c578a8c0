/* Stand-in for the maker's library com.ai.ipu.server.connect, which no registry serves:
 * the passcode must be the one that users.properties (login=passcode) lists for the login. */
package com.ai.ipu.server.connect.auth;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class AuthManager {
	private static final Properties users = new Properties();

	static {
		try (InputStream in = AuthManager.class.getClassLoader().getResourceAsStream("users.properties")) {
			if (in != null) {
				users.load(in);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static final IAuthenticator authenticator = (channel, clientId, login, passcode, param) ->
			login != null && passcode != null && passcode.equals(users.getProperty(login));

	public static IAuthenticator getAuthenticator() {
		return authenticator;
	}
}
