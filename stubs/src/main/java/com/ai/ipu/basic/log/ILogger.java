/* Stand-in for the maker's library com.ai.ipu.basic, which no registry serves. */
package com.ai.ipu.basic.log;

public interface ILogger {

	void debug(String message);

	void error(String message);

	void error(String message, Throwable e);
}
