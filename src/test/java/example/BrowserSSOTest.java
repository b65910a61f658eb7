/*
 * Integration tests against the example web application, the CAS server stub and the web service,
 * started once per class through ExampleLauncher.start, plus one Mockito unit test of
 * CASLogoutOutFilter. Each integration test uses new Browser objects, so cookies never carry over,
 * while all tests share the servers and the tickets they have issued. The tests follow a login
 * from the first redirect to CAS through to the returned ticket, the refusal of replayed or forged
 * tickets, open paths and Ajax refusals. They also cover three ways a session ends: a logout at
 * CAS, the web application's /logout, and a POST to /casLogoutOut.
 */
package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import edu.welvivo.its.tp.cas.client.session.SessionStoreManager;
import edu.welvivo.its.tp.cas.exclient.CASLogoutOutFilter;

import java.io.IOException;
import java.net.http.HttpResponse;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;

public class BrowserSSOTest {
	/**
	 * The CAS login url with the page's encoded service url: the redirect that an unauthenticated
	 * GET of Browser.PAGE receives.
	 */
	private static final String LOGIN_REDIRECT = Browser.CAS + "/login?service=http%3A%2F%2Flocalhost%3A8080%2Fprotected%2Fpage";

	@BeforeClass
	public static void startExample() throws Exception {
		ExampleLauncher.start();
	}

	@Test
	public void loginThroughCASFilterAndRefusedTickets() throws Exception {
		Browser browser = new Browser();
		assertEquals(LOGIN_REDIRECT, Browser.location(browser.get(Browser.PAGE)));
		String withTicket = browser.login(Browser.PAGE, "alice");
		assertTrue(browser.get(Browser.PAGE).body().startsWith("user: alice"));

		// A new Browser has no session, so the ticket goes to serviceValidate again. The stub
		// marks each ticket used on its first check, so the replay gets 403, and ST-forged was
		// never issued.
		assertEquals(403, new Browser().get(withTicket).statusCode());
		assertEquals(403, new Browser().get(Browser.PAGE + "?ticket=ST-forged").statusCode());
	}

	@Test
	public void passedPathsAndAjaxRequests() throws Exception {
		Browser browser = new Browser();
		// This path answers without a login and shows "user: null".
		HttpResponse<String> open = browser.get("http://localhost:8080/protected/public/info");
		assertEquals(200, open.statusCode());
		assertTrue(open.body().startsWith("user: null"));

		// Without a session, an Ajax request gets 555 with body error:401 instead of a redirect;
		// after login, the same header reaches the page.
		HttpResponse<String> ajax = browser.get(Browser.PAGE, "ajaxRequest", "true");
		assertEquals(555, ajax.statusCode());
		assertEquals("error:401", ajax.body());

		browser.login(Browser.PAGE, "bob");
		assertTrue(browser.get(Browser.PAGE, "ajaxRequest", "true").body().startsWith("user: bob"));
	}

	@Test
	public void logoutAtCasEndsTheSessionThroughSingleSignOutFilter() throws Exception {
		Browser browser = new Browser();
		browser.login(Browser.PAGE, "alice");
		// The CASTGC cookie set at login (Path=/cas) identifies the login. The stub then POSTs a
		// logoutRequest with the ticket to the page's service url, and the web application has to
		// end the session on that POST, or the next page GET would not redirect.
		assertEquals(200, browser.get(Browser.CAS + "/logout").statusCode());
		assertEquals(LOGIN_REDIRECT, Browser.location(browser.get(Browser.PAGE)));
	}

	@Test
	public void logoutHandlerEndsSessionAndListenerDropsTheMapping() throws Exception {
		Browser browser = new Browser();
		String withTicket = browser.login(Browser.PAGE, "alice");
		assertEquals(Browser.CAS + "/logout?service=http%3A%2F%2Flocalhost%3A8080%2Floggedout.html",
				Browser.location(browser.get("http://localhost:8080/logout")));
		assertEquals(LOGIN_REDIRECT, Browser.location(browser.get(Browser.PAGE)));
		// The ticket is the last part of the returned url, so the substring from ST- is the ticket
		// id; a null answer means the session store holds nothing under it any more.
		assertNull(SessionStoreManager.getInstance().removeByMappingId(withTicket.substring(withTicket.indexOf("ST-"))));
	}

	@Test
	public void casLogoutOutFilterLogsOutThroughISingleSignon() throws Exception {
		Browser browser = new Browser();
		browser.login(Browser.PAGE, "bob");
		// The body names ST-any, not the ticket issued at login, yet bob's session, carried by the
		// browser's cookie, still ends.
		browser.post("http://localhost:8080/casLogoutOut", Browser.logoutRequest("ST-any"));
		assertEquals(LOGIN_REDIRECT, Browser.location(browser.get(Browser.PAGE)));
	}

	@Test
	public void casLogoutOutFilterLeavesOtherPostBodiesToTheChainAndPassesItsErrorsOn() throws Exception {
		HttpServletRequest request = mock(HttpServletRequest.class);
		HttpServletResponse response = mock(HttpServletResponse.class);
		FilterChain chain = mock(FilterChain.class);
		// A POST whose mock gives null for every parameter: the filter must open neither the body
		// stream nor the reader, which leaves the body readable for the chain, and it must call
		// the chain exactly once.
		when(request.getMethod()).thenReturn("POST");
		new CASLogoutOutFilter().doFilter(request, response, chain);
		verify(request, never()).getInputStream();
		verify(request, never()).getReader();
		verify(chain).doFilter(request, response);

		// An IOException thrown by the chain comes out of the filter as a ServletException.
		doThrow(new IOException("broken")).when(chain).doFilter(request, response);
		assertThrows(ServletException.class, () -> new CASLogoutOutFilter().doFilter(request, response, chain));
	}
}
