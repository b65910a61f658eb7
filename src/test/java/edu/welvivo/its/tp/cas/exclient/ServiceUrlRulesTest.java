/*
 * Pins the url rules of Utils.getRequestService and UrlUtils. The service url of a request loses
 * its ticket parameter wherever that parameter stands in the query, and a port is printed unless
 * it is the default one for its scheme. getRequestService is fed a Mockito request on which only
 * the request url and the query string are set.
 */
package edu.welvivo.its.tp.cas.exclient;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import edu.welvivo.its.tp.cas.util.UrlUtils;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class ServiceUrlRulesTest {

	/**
	 * Only getRequestURL and getQueryString are stubbed; any other getter of the mock returns null
	 * or 0.
	 */
	private static String service(String query) {
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getRequestURL()).thenReturn(new StringBuffer("http://host/app/page"));
		when(request.getQueryString()).thenReturn(query);
		return Utils.getRequestService(request);
	}

	@Test
	public void requestServiceLeavesTheTicketOut() {
		assertEquals("http://host/app/page", service(null));
		assertEquals("http://host/app/page", service("ticket=ST-1"));
		assertEquals("http://host/app/page?a=1", service("a=1&ticket=ST-1"));
		// With the ticket in the middle, b=2 after it is dropped as well: everything from the
		// ticket parameter on is cut.
		assertEquals("http://host/app/page?a=1", service("a=1&ticket=ST-1&b=2"));
		// A parameter whose name merely ends in ticket is kept whole.
		assertEquals("http://host/app/page?a=1&myticket=2", service("a=1&myticket=2"));
	}

	@Test
	public void fullUrlsLeaveDefaultPortsOut() {
		assertEquals("http://host/app/x", UrlUtils.buildFullRequestUrl("http", "host", 80, "/app/x", null));
		assertEquals("https://host/app/x?a=b", UrlUtils.buildFullRequestUrl("https", "host", 443, "/app/x", "a=b"));
		// Port 443 is printed for http, since each default port is checked together with its
		// scheme.
		assertEquals("http://host:443/app/x", UrlUtils.buildFullRequestUrl("http", "host", 443, "/app/x", null));
		assertEquals("host.example", UrlUtils.getDomainByUrl("http://host.example:8080/a?b=c"));
	}
}
