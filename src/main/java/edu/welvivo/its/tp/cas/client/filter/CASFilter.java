/*
 * Guards servlet requests with CAS 2.0. A request whose session already holds a user under
 * ClientConstants.REMOTE_USER goes straight down the chain. One that carries a ticket parameter
 * has the ticket checked through ServiceTicketValidator, and any other request is redirected to
 * the CAS login with its service url. A valid ticket stores the CAS user in the session, so later
 * requests of that session pass without contacting CAS. init must set the login and validate urls
 * first; a fixed service url and renew are optional.
 */
package edu.welvivo.its.tp.cas.client.filter;

import edu.welvivo.its.tp.cas.client.ServiceTicketValidator;
import edu.welvivo.its.tp.cas.exclient.ClientConstants;
import edu.welvivo.its.tp.cas.exclient.Utils;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * CAS 2.0 authentication filter: a request without a user in its session is
 * sent to the CAS login, and the ticket that it brings back is checked at the
 * CAS serviceValidate url.
 */
public class CASFilter implements Filter {
	private static Log log = LogFactory.getLog(CASFilter.class);

	public static final String LOGIN_INIT_PARAM = "edu.welvivo.its.tp.cas.client.filter.loginUrl";
	public static final String VALIDATE_URL_INIT_PARAM = "edu.welvivo.its.tp.cas.client.filter.validateUrl";
	public static final String SERVICE_INIT_PARAM = "edu.welvivo.its.tp.cas.client.filter.serviceUrl";
	public static final String RENEW_INIT_PARAM = "edu.welvivo.its.tp.cas.client.filter.renew";

	/** What the filter does after beforeDoSSOFilter. */
	public enum ResponseType {
		GOON, BREAK, RETURN
	}

	private String casLogin;
	private String casValidate;
	private String casServiceUrl;
	private boolean casRenew;

	public void init(FilterConfig config) throws ServletException {
		casLogin = config.getInitParameter(LOGIN_INIT_PARAM);
		casValidate = config.getInitParameter(VALIDATE_URL_INIT_PARAM);
		casServiceUrl = config.getInitParameter(SERVICE_INIT_PARAM);
		// Boolean.valueOf gives false for null and for any text other than "true" (in any letter
		// case), so renew is off unless it is asked for.
		casRenew = Boolean.valueOf(config.getInitParameter(RENEW_INIT_PARAM)).booleanValue();
		if (casLogin == null || casValidate == null) {
			throw new ServletException(LOGIN_INIT_PARAM + " and " + VALIDATE_URL_INIT_PARAM + " must be set");
		}
	}

	/**
	 * Hook for subclasses, called by them before the single sign on check.
	 */
	public ResponseType beforeDoSSOFilter(ServletRequest request, ServletResponse response) throws IOException {
		return ResponseType.GOON;
	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain fc) throws ServletException, IOException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		// getSession() creates a session when there is none, so even a request that is redirected
		// to the login gets one.
		HttpSession session = httpRequest.getSession();
		if (session.getAttribute(ClientConstants.REMOTE_USER) != null) {
			fc.doFilter(request, response);
			return;
		}
		String service = casServiceUrl != null ? casServiceUrl : Utils.getRequestService(httpRequest);
		String ticket = httpRequest.getParameter("ticket");
		// An empty ticket parameter counts as none and leads to the redirect below.
		if (ticket != null && !"".equals(ticket)) {
			ServiceTicketValidator sv = new ServiceTicketValidator();
			sv.setCasValidateUrl(casValidate);
			sv.setService(service);
			sv.setServiceTicket(ticket);
			sv.setRenew(casRenew);
			// A CAS server that can't be reached, or that answers with an HTTP error, makes
			// validate throw an IOException, which doFilter does not catch.
			sv.validate();
			if (!sv.isAuthenticationSuccesful()) {
				log.info("ticket " + ticket + " refused for " + service);
				// A refused ticket ends here with 403 and no redirect, so the browser is not sent
				// to log in again.
				httpResponse.sendError(HttpServletResponse.SC_FORBIDDEN, "CAS ticket is not valid");
				return;
			}
			// From here on, the first check in doFilter lets every request of this session
			// through.
			session.setAttribute(ClientConstants.REMOTE_USER, sv.getUser());
			fc.doFilter(request, response);
			return;
		}
		httpResponse.sendRedirect(casLogin + "?service=" + URLEncoder.encode(service, "UTF-8")
				+ (casRenew ? "&renew=true" : ""));
	}

	public void destroy() {
	}
}
