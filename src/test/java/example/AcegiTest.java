/*
 * Runs against the example, started once through ExampleLauncher.start, and checks the /acegi/page
 * entry point and /acegiLogout. Each test uses a new Browser, so it starts without cookies.
 * Without a login, Flex requests get 556 and Ajax requests get 555, both with body error:401, and
 * other requests are redirected to the CAS login. /acegiLogout answers 500 before any visit and
 * again right after a logout.
 */
package example;

import static org.junit.Assert.assertEquals;

import java.net.http.HttpResponse;

import org.junit.BeforeClass;
import org.junit.Test;

public class AcegiTest {
	private static final String ACEGI_PAGE = "http://localhost:8080/acegi/page";

	@BeforeClass
	public static void startExample() throws Exception {
		ExampleLauncher.start();
	}

	private static void assertRefused(int status, HttpResponse<String> response) {
		assertEquals(status, response.statusCode());
		assertEquals("error:401", response.body());
	}

	@Test
	public void entryPointAnswersFlexAndAjaxAndRedirectsTheRest() throws Exception {
		Browser browser = new Browser();
		// Flex is marked by isFlex=true in the query. Ajax is marked by ajaxRequest=true as a
		// header or a parameter, or by X-Requested-With: XMLHttpRequest.
		assertRefused(556, browser.get(ACEGI_PAGE + "?isFlex=true"));
		assertRefused(555, browser.get(ACEGI_PAGE, "ajaxRequest", "true"));
		assertRefused(555, browser.get(ACEGI_PAGE + "?ajaxRequest=true"));
		assertRefused(555, browser.get(ACEGI_PAGE, "X-Requested-With", "XMLHttpRequest"));
		// Any other X-Requested-With value is handled as a plain request and redirected; the
		// service in the redirect is /protected/page, not the /acegi/page that was requested.
		assertEquals(Browser.CAS + "/login?service=http%3A%2F%2Flocalhost%3A8080%2Fprotected%2Fpage",
				Browser.location(browser.get(ACEGI_PAGE, "X-Requested-With", "other")));
	}

	@Test
	public void logoutGoesToTheCasServerOfTheSession() throws Exception {
		Browser browser = new Browser();
		// The first call comes from a browser that has visited nothing. After the GET of
		// ACEGI_PAGE, the logout redirects to CAS with loggedout.html as service, and the third
		// call answers 500 again.
		assertEquals(500, browser.get("http://localhost:8080/acegiLogout").statusCode());
		browser.get(ACEGI_PAGE);
		assertEquals(Browser.CAS + "/logout?service=http%3A%2F%2Flocalhost%3A8080%2Floggedout.html",
				Browser.location(browser.get("http://localhost:8080/acegiLogout")));
		assertEquals(500, browser.get("http://localhost:8080/acegiLogout").statusCode());
	}
}
