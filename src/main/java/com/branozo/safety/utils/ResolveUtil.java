/*
 * Converts between JSON and Java through one shared Jackson ObjectMapper. Each method catches
 * every exception, prints it and returns null, so callers see any parse or write failure only as
 * null. getJsonNode also returns null when the field is absent.
 */
package com.branozo.safety.utils;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import java.util.Map;

/**
 * JSON 与对象之间的转换
 */
public class ResolveUtil {

	private static final ObjectMapper mapper = new ObjectMapper();

	public static String getJsonStr(Map<String, Object> map) {
		try {
			return mapper.writeValueAsString(map);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Object resolve(String json, Class<?> clazz) {
		try {
			return mapper.readValue(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static JsonNode getJsonNode(String json, String field) {
		try {
			return mapper.readTree(json).get(field);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
