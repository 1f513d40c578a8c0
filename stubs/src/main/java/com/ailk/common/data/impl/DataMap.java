/* Stand-in for the maker's library com.ailk.common.data, which no registry serves. */
package com.ailk.common.data.impl;

import com.ailk.common.data.IData;

import java.util.HashMap;

public class DataMap extends HashMap<String, Object> implements IData {
	private static final long serialVersionUID = 1L;

	@Override
	public String getString(String name) {
		Object value = get(name);
		return value == null ? null : value.toString();
	}
}
