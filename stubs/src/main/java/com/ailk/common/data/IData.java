/* Stand-in for the maker's library com.ailk.common.data, which no registry serves. */
package com.ailk.common.data;

import java.util.Map;

public interface IData extends Map<String, Object> {

	String getString(String name);
}
