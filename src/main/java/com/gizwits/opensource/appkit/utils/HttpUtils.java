package com.gizwits.opensource.appkit.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {

	/**
	 * "?k=v&..." with keys and values URL-encoded as UTF-8; "" when there is no parameter.
	 */
	public static String toGetParams(Map<String, String> map) {
		if (map == null || map.isEmpty()) {
			return "";
		}
		StringBuilder params = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				params.append(params.length() == 0 ? "?" : "&");
				params.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return params.toString();
	}
}
