/* Stand-in for the maker's library com.ai.ipu.server.connect, which no registry serves. */
package com.ai.ipu.server.connect.config;

public class NettyServerConfig {

	public static int getSoBacklog() {
		return Integer.getInteger("netty.so_backlog", 1024);
	}

	public static boolean getSoReuseaddr() {
		return Boolean.parseBoolean(System.getProperty("netty.so_reuseaddr", "true"));
	}

	public static boolean getTcpNodelay() {
		return Boolean.parseBoolean(System.getProperty("netty.tcp_nodelay", "true"));
	}

	public static boolean getSoKeepalive() {
		return Boolean.parseBoolean(System.getProperty("netty.so_keepalive", "true"));
	}
}
