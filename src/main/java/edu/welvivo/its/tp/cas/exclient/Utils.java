/*
 * Rebuilds the request URL without its ticket parameter. For example, the query "a=1&ticket=X"
 * gives the URL plus "?a=1". A query starting with "ticket=" leaves the bare URL, and a query
 * without "ticket=" is appended whole.
 */
package edu.welvivo.its.tp.cas.exclient;

import javax.servlet.http.HttpServletRequest;

public class Utils {
	public static String getRequestService(HttpServletRequest httpRequest) {
		StringBuffer sb = httpRequest.getRequestURL();
		// Make sure we remove ticket from the request service url
		if (httpRequest.getQueryString() != null) {
			int ticketLoc = httpRequest.getQueryString().indexOf("ticket=");

			if (ticketLoc == -1) {
				sb.append("?" + httpRequest.getQueryString());
			} else if (ticketLoc > 0) {
				ticketLoc = httpRequest.getQueryString().indexOf("&ticket=");
				if (ticketLoc == -1) {
					sb.append("?" + httpRequest.getQueryString());
				} else if (ticketLoc > 0) {
					sb.append("?"
							+ httpRequest.getQueryString().substring(0,
									ticketLoc));
				}
			}

		}
		return sb.toString();
	}
}
