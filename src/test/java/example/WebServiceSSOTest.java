package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.dorviren.wssso.client.common.SSOConfig;
import com.dorviren.wssso.client.common.WSAuthentication;
import com.dorviren.wssso.client.restful.WSClient;
import com.dorviren.wssso.server.common.session.SSOContextImpl;
import com.dorviren.wssso.server.common.session.SSOContextManager;

import java.net.http.HttpResponse;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.restlet.data.Method;
import org.restlet.data.Protocol;
import org.restlet.data.Request;
import org.restlet.data.Response;

public class WebServiceSSOTest {
	private static final String HELLO = "http://localhost:8182/hello/";

	@BeforeClass
	public static void startExample() throws Exception {
		ExampleLauncher.start();
	}

	/** Calls the web service with a ws-sso-xp header; no SessionID element when sessionId is null. */
	private static HttpResponse<String> callWebService(String token, String sessionId) throws Exception {
		// The header is one raw string; token and sessionId go in unescaped.
		return new Browser().get(HELLO + "greeting", "ws-sso-xp", "<Authentication><Token>" + token + "</Token><Service>" + HELLO
				+ "</Service>" + (sessionId == null ? "" : "<SessionID>" + sessionId + "</SessionID>") + "</Authentication>");
	}

	@Test
	public void servletLoadsTheClientConfigAtStartup() {
		// These values come from the client config that the web app loads at startup, so
		// ExampleLauncher.start must have run.
		assertEquals("example", SSOConfig.get("SystemId"));
		assertEquals("http://localhost:8081/cas/v1/tgtst", SSOConfig.get("CASGrantTgtStUrl"));
	}

	@Test
	public void pageCallsTheWebServiceWithSingleSignOn() throws Exception {
		Browser browser = new Browser();
		browser.login(Browser.PAGE, "alice");
		// A wrong password gets 401 from the CAS server, and the page shows the IOException text;
		// a missing one fails before any call.
		assertTrue(browser.get(Browser.PAGE + "?ssoUserName=alice&ssoPassword=wrong").body().contains("web service error: HTTP 401"));
		assertTrue(browser.get(Browser.PAGE + "?ssoUserName=alice").body().contains("web service error: username or password is null"));
		assertTrue(browser.get(Browser.PAGE + "?ssoUserName=alice&ssoPassword=alice-secret").body()
				.contains("web service: 200 web service answer for /hello/greeting"));
		// the ticket of the session again: the stand-in would refuse it a second time
		assertTrue(browser.get(Browser.PAGE).body().contains("web service: 200 web service answer for /hello/greeting"));
		// Another service path also answers 200 within the same session.
		assertTrue(browser.get(Browser.PAGE + "?ws=other").body().contains("web service: 200 web service answer for /other/greeting"));
	}

	@Test
	public void userInfoGetterIsTheClassThatTheConfigNames() throws Exception {
		// SSOConfig is shared by the whole JVM, so every key changed here is put back in finally
		// for the other tests.
		Map<String, String> saved = new HashMap<String, String>();
		for (String key : new String[] { "SystemId", "CASGrantTgtUrl", "CASValidateSTUrl", "CASGrantTgtStUrl", "UserInfoGetter" }) {
			saved.put(key, SSOConfig.get(key));
		}
		HttpServletRequest request = mock(HttpServletRequest.class);
		try {
			Map<String, String> config = new HashMap<String, String>(saved);
			config.put("UserInfoGetter", "example.NoSuchUserInfoGetter");
			SSOConfig.put(config);
			// The getter class is loaded by its configured name, so an unknown name throws
			// ClassNotFoundException.
			assertThrows(ClassNotFoundException.class, () -> new WSAuthentication().getTGTAndST(HELLO + "greeting", request));
			config.put("UserInfoGetter", "");
			// The expected message ends with a space.
			assertEquals("username or password is null or space ",
					assertThrows(Exception.class, () -> new WSAuthentication().getTGTAndST(HELLO + "greeting", request)).getMessage());
		} finally {
			SSOConfig.put(saved);
		}
	}

	@Test
	public void webServiceChecksTokensAndDropsTheirContextOnSingleSignOut() throws Exception {
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getParameter("ssoUserName")).thenReturn("bob");
		when(request.getParameter("ssoPassword")).thenReturn("bob-secret");
		when(request.getSession()).thenReturn(mock(HttpSession.class));
		String tgtAndSt = new WSAuthentication().getTGTAndST(HELLO + "greeting", request);
		// The answer has the form "tgt ==TGT-...;st ==ST-..."; the 5 in the next line skips "st
		// ==".
		assertTrue(tgtAndSt, tgtAndSt.matches("tgt ==TGT-[^;]+;st ==ST-.+"));
		String st = tgtAndSt.substring(tgtAndSt.indexOf("st ==") + 5);

		// The second call with the same token and session id cannot be a fresh CAS validation,
		// since the CAS server accepts a ticket only once; the web service has to keep a context
		// from the first check.
		assertEquals(200, callWebService(st, "s1").statusCode());
		assertEquals(200, callWebService(st, "s1").statusCode());
		// Without a SessionID element the same valid token is refused.
		assertEquals(401, callWebService(st, null).statusCode());
		assertEquals(401, callWebService("ST-forged", "s2").statusCode());

		// The logout request drops the token's context; posting it a second time still answers
		// 200.
		new Browser().post("http://localhost:8080/wsLogout", Browser.logoutRequest(st));
		assertEquals(401, callWebService(st, "s1").statusCode());
		assertEquals(200, new Browser().post("http://localhost:8080/wsLogout", Browser.logoutRequest(st)).statusCode());

		// one client, called twice
		WSClient client = new WSClient(Protocol.HTTP);
		// The second round reuses the state that the first checkState left in the client.
		for (int call = 0; call < 2; call++) {
			client.checkState(HELLO + "greeting", request);
			Response answer = new Response(new Request(Method.GET, HELLO + "greeting"));
			client.handle(answer.getRequest(), answer);
			assertEquals(200, answer.getStatus().getCode());
		}
	}

	@Test
	public void contextsOlderThanTheClearTimeoutAreDropped() throws Exception {
		SSOContextImpl old = new SSOContextImpl("old");
		// isExpire(-1) still says false for this 31-minute-old context; only the manager's own
		// clearing run, which the 4.5 s sleep waits for, removes it, while the new context stays.
		old.setBeginDate(new Date(System.currentTimeMillis() - 31 * 60 * 1000L));
		assertFalse(old.isExpire(-1));
		SSOContextManager manager = SSOContextManager.getInstance();
		manager.addSSOContext("old-token", old);
		manager.addSSOContext("new-token", new SSOContextImpl("new"));
		Thread.sleep(4500);
		assertNull(manager.getSSOContext("old-token"));
		assertNotNull(manager.getSSOContext("new-token"));
	}
}
