/* Stand-in for the maker's library com.ai.ipu.server.connect, which no registry serves. */
package com.ai.ipu.server.connect.impl;

public abstract class AbstractNettyServer {
	protected int port;

	public void setPort(int port) {
		this.port = port;
	}
}
