package com.dorviren.wssso.client.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpRequestSender {

	/**
	 * Sends the form body with the given method and extra headers.
	 * @return the body of the answer
	 * @throws IOException also when the server answers with an http error
	 */
	public static String send(String url, String method, String body,
			Map<String, String> headers) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		// Set before the extra headers, so a Content-Type in headers replaces it.
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		// A null body sends no output, though the form Content-Type is still set.
		if (body != null) {
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		// An error status becomes an IOException whose message starts "HTTP 401" and so on; the
		// example page shows that text. The error body is never read.
		if (conn.getResponseCode() >= 400) {
			conn.disconnect();
			throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
		}
		InputStream in = conn.getInputStream();
		try {
			return new String(in.readAllBytes(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
