/*
 * Wraps Spring's StringUtils.hasText, so null, empty and whitespace-only strings all count as
 * blank.
 */
package com.lc.ibps.base.core.util.string;

import org.springframework.util.StringUtils;

/**
 * 字符串工具类
 *
 */
public class StringUtil {

	/**
	 * 是否不为空白
	 */
	public static boolean isNotBlank(String str) {
		return StringUtils.hasText(str);
	}
}
