/*
 * Opens plain GET streams for downloads through one shared instance, created on first use.
 * getInputStream gives up after 5 seconds of connecting or reading, and the caller has to close
 * the stream.
 */
package com.branozo.safety.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件用的 HTTP 工具
 */
public class HttpUtils {

	private static HttpUtils client;

	public static HttpUtils getHttpClient() {
		if (client == null) {
			client = new HttpUtils();
		}
		return client;
	}

	/**
	 * The body of a GET request to the url.
	 */
	public InputStream getInputStream(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(5000);
		return connection.getInputStream();
	}
}
