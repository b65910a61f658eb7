package edu.welvivo.its.tp.cas.exclient;

import edu.welvivo.its.tp.cas.util.UrlUtils;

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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A simple logout handler .
 * can clear session on applicaiton.but you can invalidate session or other yourself;
 * requeirement : <param-name> logoutUrl</param-name> <param-name> serviceUrl</
 * param-name> in the web.xml if need's logout fuction
 */
public class SimpleServerLogoutHandler implements Filter {
	Log log = LogFactory.getLog(SimpleServerLogoutHandler.class);

	private String filterProcessesUrl = "/j_acegi_cas_logout";

	private String logoutUrl;

	private String serviceUrl;

	public void setFilterProcessesUrl(String filterProcessesUrl) {
		this.filterProcessesUrl = filterProcessesUrl;
	}

	public void destroy() {

	}

	/**
	 * Every request reaching this filter ends in invalidation and a redirect. The chain is never
	 * called.
	 */
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		// Checked on every request, because init leaves both values null unless both init
		// parameters are set.
		if (logoutUrl == null || serviceUrl == null) {
			throw new ServletException("logoutUrl and serviceUrl must be exist!!");
		}
		if (!(request instanceof HttpServletRequest)) {
			throw new ServletException("Can only process HttpServletRequest");
		}

		if (!(response instanceof HttpServletResponse)) {
			throw new ServletException("Can only process HttpServletResponse");
		}
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		// getSession() below creates a session when none exists, so invalidate() always has one to
		// act on.
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		/**
		 * invalidate the Session It is neccessary for logout
		 */
		httpRequest.getSession().invalidate();

		String newServiceUrl = serviceUrl;

		// A relative serviceUrl is made absolute. For example, "/logout.jsp" under context path
		// "/app" becomes the suffix "/app/logout.jsp", and scheme, host and port are put in front.
		if (newServiceUrl.startsWith("/")) {
			String suffixUrl = httpRequest.getContextPath() + serviceUrl;
			newServiceUrl = UrlUtils.buildFullRequestUrl(
					httpRequest.getScheme(), httpRequest.getServerName(),
					httpRequest.getServerPort(), suffixUrl, null);
		}

		// "?service=" is appended directly, so logoutUrl must not already carry a query.
		// encode(String) uses the platform default charset.
		httpResponse.sendRedirect(logoutUrl + "?service="
				+ URLEncoder.encode(newServiceUrl));
		return;
	}

	public void init(FilterConfig filterConfig) throws ServletException {
		/** init logoutUrl serviceUrl to do logout after client sso logout */
		String logouturl = filterConfig
				.getInitParameter(ClientConstants.LOGOUT_URLNAME);
		String serviceUrl = filterConfig
				.getInitParameter(ClientConstants.SERVICE_URLNAME);
		log.debug("--- init SimpleServerLogoutHandler logouturl" + logouturl);
		log.debug("--- init SimpleServerLogoutHandler serviceUrl" + serviceUrl);
		// If either parameter is missing, neither value is set, and doFilter then throws on every
		// request.
		if (logouturl != null && serviceUrl != null) {
			setLogoutUrl(logouturl);
			setServiceUrl(serviceUrl);

		}
	}

	public void setLogoutUrl(String logoutUrl) {
		this.logoutUrl = logoutUrl;
	}

	/**
	 * Set the server url of the service after finishing the logout process.
	 * This can be a relative URL (starting with "/", relative to this
	 * application's context path) or an absolute URL.
	 * 
	 * @param serviceUrl
	 *            The service url to redirect client to.
	 */
	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}
}
