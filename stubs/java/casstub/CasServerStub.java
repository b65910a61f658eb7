/*
 * Stand-in for a CAS server, the one part of the single sign on setup that
 * can't be had here. It is a small HTTP server (com.sun.net.httpserver) that
 * keeps its users in stubs/users.properties and issues, tracks and checks
 * real tickets, with only what this project calls:
 *   GET/POST /cas/login, GET /cas/serviceValidate (CAS 2.0), GET /cas/logout
 *   (which POSTs a SAML logoutRequest to each service of the login), and the
 *   two REST calls of WSAuthentication: POST /cas/v1/tgtst and POST /cas/v1/st.
 */
package casstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class CasServerStub {
	private static final String COOKIE = "CASTGC";

	/** A service ticket: who it is for, where it came from, whether it served. */
	private static class Ticket {
		String user, service, tgt;
		boolean fromLogin, used;
	}

	private final Properties users = new Properties();
	/** ticket-granting ticket -> user */
	private final Map<String, String> tgts = new ConcurrentHashMap<String, String>();
	/**
	 * Service tickets and ticket-granting tickets never expire in this stub and are removed only
	 * at logout, with used tickets kept and marked; a CAS server expires both after a set time.
	 */
	private final Map<String, Ticket> tickets = new ConcurrentHashMap<String, Ticket>();

	public CasServerStub(String usersFile) throws IOException {
		InputStream in = new FileInputStream(usersFile);
		try {
			users.load(in);
		} finally {
			in.close();
		}
	}

	public void start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/cas/login", this::login);
		server.createContext("/cas/serviceValidate", this::serviceValidate);
		server.createContext("/cas/logout", this::logout);
		server.createContext("/cas/v1/tgtst", this::grantTgtAndSt);
		server.createContext("/cas/v1/st", this::grantSt);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	private void login(HttpExchange ex) throws IOException {
		Map<String, String> params = params(ex);
		String service = params.get("service");
		String tgt = cookie(ex);
		if ("POST".equals(ex.getRequestMethod())) {
			String user = params.get("username");
			String password = params.get("password");
			if (user == null || password == null || !password.equals(users.getProperty(user))) {
				send(ex, 401, "text/html", loginForm(service, "Wrong user name or password."));
				return;
			}
			tgt = "TGT-" + UUID.randomUUID();
			tgts.put(tgt, user);
			ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + tgt + "; Path=/cas; HttpOnly");
			if (service == null) {
				send(ex, 200, "text/html", "<html><body>Logged in as " + html(user) + ".</body></html>");
			} else {
				redirectWithTicket(ex, tgt, service, true);
			}
		} else if (tgt != null && tgts.containsKey(tgt) && service != null && !"true".equals(params.get("renew"))) {
			redirectWithTicket(ex, tgt, service, false);
		} else {
			send(ex, 200, "text/html", loginForm(service, ""));
		}
	}

	private void serviceValidate(HttpExchange ex) throws IOException {
		Map<String, String> params = params(ex);
		String ticket = params.get("ticket");
		Ticket t = ticket == null ? null : tickets.get(ticket);
		boolean valid;
		synchronized (this) {
			valid = t != null && !t.used && t.service.equals(params.get("service"))
					&& (t.fromLogin || !"true".equals(params.get("renew")));
			if (t != null) {
				t.used = true;
			}
		}
		// Every failure answers with code INVALID_TICKET in this stub, whereas the CAS 2.0
		// protocol uses INVALID_REQUEST for a missing ticket or service and INVALID_SERVICE for a
		// ticket checked against another service.
		String body = valid
				? "<cas:authenticationSuccess><cas:user>" + html(t.user) + "</cas:user></cas:authenticationSuccess>"
				: "<cas:authenticationFailure code=\"INVALID_TICKET\">ticket " + html(ticket) + " not recognized</cas:authenticationFailure>";
		send(ex, 200, "text/xml", "<cas:serviceResponse xmlns:cas=\"http://www.yale.edu/tp/cas\">" + body + "</cas:serviceResponse>");
	}

	private void logout(HttpExchange ex) throws IOException {
		String tgt = cookie(ex);
		if (tgt != null && tgts.remove(tgt) != null) {
			for (Iterator<Map.Entry<String, Ticket>> it = tickets.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, Ticket> e = it.next();
				if (tgt.equals(e.getValue().tgt)) {
					it.remove();
					postLogoutRequest(e.getValue().service, e.getKey());
				}
			}
		}
		ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=; Path=/cas; Max-Age=0");
		String service = params(ex).get("service");
		if (service != null) {
			redirect(ex, service);
		} else {
			send(ex, 200, "text/html", "<html><body>You are logged out.</body></html>");
		}
	}

	/** REST: user name and password -> a new TGT and an ST for the service. */
	private void grantTgtAndSt(HttpExchange ex) throws IOException {
		Map<String, String> params = params(ex);
		String user = params.get("ssoUserName");
		String password = params.get("ssoPassword");
		if (user == null || password == null || !password.equals(users.getProperty(user)) || params.get("service") == null) {
			send(ex, 401, "text/plain", "bad credentials");
			return;
		}
		String tgt = "TGT-" + UUID.randomUUID();
		tgts.put(tgt, user);
		send(ex, 200, "text/xml", "<TGT>" + tgt + "</TGT><ST>" + issue(tgt, params.get("service"), true) + "</ST>");
	}

	/** REST: a live TGT -> an ST for the service. */
	private void grantSt(HttpExchange ex) throws IOException {
		Map<String, String> params = params(ex);
		String tgt = params.get("tgt");
		if (tgt == null || !tgts.containsKey(tgt) || params.get("service") == null) {
			send(ex, 401, "text/plain", "no such ticket-granting ticket");
			return;
		}
		send(ex, 200, "text/xml", "<ST>" + issue(tgt, params.get("service"), false) + "</ST>");
	}

	private String issue(String tgt, String service, boolean fromLogin) {
		Ticket t = new Ticket();
		t.user = tgts.get(tgt);
		t.tgt = tgt;
		t.service = service;
		t.fromLogin = fromLogin;
		String id = "ST-" + UUID.randomUUID();
		tickets.put(id, t);
		return id;
	}

	/** Sends the browser back to the service with a new service ticket. */
	private void redirectWithTicket(HttpExchange ex, String tgt, String service, boolean fromLogin) throws IOException {
		redirect(ex, service + (service.indexOf('?') < 0 ? "?" : "&") + "ticket=" + issue(tgt, service, fromLogin));
	}

	private void postLogoutRequest(String service, String ticket) {
		String xml = "<samlp:LogoutRequest xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" ID=\""
				+ UUID.randomUUID() + "\" Version=\"2.0\"><samlp:SessionIndex>" + ticket
				+ "</samlp:SessionIndex></samlp:LogoutRequest>";
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(service).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(("logoutRequest=" + URLEncoder.encode(xml, "UTF-8")).getBytes(StandardCharsets.UTF_8));
			out.close();
			conn.getResponseCode();
			conn.disconnect();
		} catch (IOException e) {
			// a service that can't be reached is passed over, as CAS does
		}
	}

	/** The query parameters, and those of a form body. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private static String cookie(HttpExchange ex) {
		String header = ex.getRequestHeaders().getFirst("Cookie");
		if (header != null) {
			for (String c : header.split(";")) {
				if (c.trim().startsWith(COOKIE + "=")) {
					return c.trim().substring(COOKIE.length() + 1);
				}
			}
		}
		return null;
	}

	private static String loginForm(String service, String message) {
		return "<html><body><p>" + message + "</p><form method=\"post\" action=\"/cas/login\">"
				+ "User: <input name=\"username\"> Password: <input type=\"password\" name=\"password\">"
				+ (service == null ? "" : "<input type=\"hidden\" name=\"service\" value=\"" + html(service) + "\">")
				+ "<input type=\"submit\" value=\"Login\"></form></body></html>";
	}

	private static String html(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void redirect(HttpExchange ex, String location) throws IOException {
		ex.getResponseHeaders().add("Location", location);
		ex.sendResponseHeaders(302, -1);
		ex.close();
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", type + ";charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}
}
