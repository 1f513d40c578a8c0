/* Stand-in for the maker's library com.ai.ipu.basic, which no registry serves. */
package com.ai.ipu.basic.util;

import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

public class IpuUtility {
	private static final List<ResourceBundle> bundles = new CopyOnWriteArrayList<ResourceBundle>();

	/**
	 * 登记 code=message 形式的资源文件
	 */
	public static void registerCode(String bundle) {
		bundles.add(ResourceBundle.getBundle(bundle));
	}

	/**
	 * 抛出以 code 对应信息（按 params 格式化）为内容的异常，未登记的 code 以其本身为内容
	 */
	public static void errorCode(String code, String[] params) {
		for (ResourceBundle bundle : bundles) {
			if (bundle.containsKey(code)) {
				throw new RuntimeException(MessageFormat.format(bundle.getString(code), (Object[]) params));
			}
		}
		throw new RuntimeException(code);
	}
}
