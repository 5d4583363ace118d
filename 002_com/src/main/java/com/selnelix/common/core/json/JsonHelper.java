/*
 * Holds one shared, public, reassignable Jackson ObjectMapper with default settings.
 */
package com.selnelix.common.core.json;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * @desc: JSON助手类
 */
public class JsonHelper {

	public static ObjectMapper objectMapper = new ObjectMapper();

}
