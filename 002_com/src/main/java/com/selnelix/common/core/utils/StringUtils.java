package com.selnelix.common.core.utils;

/**
 * 字符串工具类: commons-lang3 StringUtils under the package the analysis classes use.
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils
{
}
