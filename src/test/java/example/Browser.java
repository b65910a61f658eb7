package example;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

/**
 * Drives the running example over HTTP as a browser does: a cookie jar of
 * its own, and redirects left to the test.
 */
public class Browser {
	public static final String PAGE = "http://localhost:8080/protected/page";
	public static final String CAS = "http://localhost:8081/cas";

	/**
	 * Each Browser has its own cookies, so a new Browser is a new session at both the web app and
	 * the CAS server. HttpClient follows no redirects by default, so tests read Location
	 * themselves.
	 */
	private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	/** GET with header name/value pairs. */
	public HttpResponse<String> get(String url, String... headers) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url));
		for (int i = 0; i < headers.length; i += 2) {
			request.header(headers[i], headers[i + 1]);
		}
		return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	public HttpResponse<String> post(String url, String form) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create(url))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
	}

	public static String location(HttpResponse<String> response) {
		return response.headers().firstValue("Location").orElse(null);
	}

	/**
	 * Opens the page, logs in at the CAS login that it redirects to and comes
	 * back with the ticket.
	 * @return the url with the ticket that the page was given
	 */
	public String login(String page, String user) throws Exception {
		String loginUrl = location(get(page));
		// Takes everything after "service=" (8 characters) as the service, so that parameter must
		// be the last one in the login url.
		String service = URLDecoder.decode(loginUrl.substring(loginUrl.indexOf("service=") + 8), "UTF-8");
		// The password is always the user name plus "-secret", which the users file must match.
		String back = location(post(CAS + "/login", "username=" + user + "&password=" + user
				+ "-secret&service=" + URLEncoder.encode(service, StandardCharsets.UTF_8)));
		// Opening the ticket url is what logs this Browser in at the web app; any status but 200
		// fails the test.
		if (get(back).statusCode() != 200) {
			throw new AssertionError("login at " + back + " failed");
		}
		return back;
	}

	/** A form body with the CAS logoutRequest of a service ticket. */
	public static String logoutRequest(String ticket) {
		// Only the SessionIndex is sent, the part of the logout request that the web app reads.
		return "logoutRequest=" + URLEncoder.encode("<samlp:LogoutRequest xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\">"
				+ "<samlp:SessionIndex>" + ticket + "</samlp:SessionIndex></samlp:LogoutRequest>", StandardCharsets.UTF_8);
	}
}
