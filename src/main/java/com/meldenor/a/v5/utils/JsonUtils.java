package com.meldenor.a.v5.utils;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Values of JSON nodes that may be missing: null, false and -1 stand for a missing node.
 */
public class JsonUtils {

	/**
	 * One mapper for the whole app; a configured ObjectMapper can be shared across threads.
	 */
	private static final ObjectMapper mapper = new ObjectMapper();

	public static ObjectMapper mapper(){
		return mapper;
	}

	public static String toString(JsonNode node){
		// A JSON null counts as missing, so an id or a name given as null becomes null.
		return (node == null || node.isNull()) ? null : node.asText();
	}

	public static boolean toBoolean(JsonNode node){
		// A missing node and a JSON null both give false.
		return node != null && node.asBoolean();
	}

	public static double toDouble(JsonNode node){
		// -1 is what BannerUtils shows as unknown difficulty.
		return (node == null || node.isNull()) ? -1 : node.asDouble();
	}
}
