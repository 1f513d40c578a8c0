/* Stand-in for the maker's library com.ai.ipu.server.connect, which no registry serves. */
package com.ai.ipu.server.connect.ps;

public interface ISubscriber {

	String getId();
}
