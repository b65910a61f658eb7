package edu.welvivo.its.tp.cas.util;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlUtils {

	/**
	 * @return the host name of the given url
	 */
	public static String getDomainByUrl(String url) {
		try {
			return new URL(url).getHost();
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("not a url: " + url, e);
		}
	}

	/**
	 * Builds scheme://serverName[:serverPort]requestUrl[?queryString]; the
	 * port is left out when it is the scheme's default one.
	 */
	public static String buildFullRequestUrl(String scheme, String serverName,
			int serverPort, String requestUrl, String queryString) {
		StringBuffer url = new StringBuffer();
		url.append(scheme).append("://").append(serverName);
		if (!("http".equalsIgnoreCase(scheme) && serverPort == 80)
				&& !("https".equalsIgnoreCase(scheme) && serverPort == 443)) {
			url.append(":").append(serverPort);
		}
		// requestUrl must start with "/"; nothing is put between host and path.
		url.append(requestUrl);
		if (queryString != null) {
			url.append("?").append(queryString);
		}
		return url.toString();
	}
}
