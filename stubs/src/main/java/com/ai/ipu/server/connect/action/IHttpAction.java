/* Stand-in for the maker's library com.ai.ipu.server.connect, which no registry serves. */
package com.ai.ipu.server.connect.action;

import com.ailk.common.data.IData;

public interface IHttpAction {

	IData doAction(IData param);
}
