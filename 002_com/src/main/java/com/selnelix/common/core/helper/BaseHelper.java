package com.selnelix.common.core.helper;

import com.selnelix.common.core.utils.SpringUtils;

/**
 * 基础助手类
 */
public class BaseHelper {

	/**
	 * 获取指定类的Mapper对象
	 * @param clazz
	 * @param <T>
	 * @return
	 */
	public static <T> T getMapper(Class<T> clazz) {
		// Looks the bean up by type in the Spring context; getService does the same lookup, and
		// the names differ only by convention.
		return SpringUtils.getBean(clazz);
	}

	/**
	 * 获取指定类的Service
	 * @param clazz
	 * @param <T>
	 * @return
	 */
	public static <T> T getService(Class<T> clazz) {
		return SpringUtils.getBean(clazz);
	}
}
