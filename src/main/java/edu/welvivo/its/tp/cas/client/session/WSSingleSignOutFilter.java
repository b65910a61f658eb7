/*
 * Servlet filter that keeps single sign-out mappings for a web-service client. A non-POST request
 * with a usable ticket parameter stores its HTTP session in the shared SessionStoreManager under
 * that ticket. A POST whose logoutRequest XML has a non-empty SessionIndex removes that mapping
 * and the SSO context kept under the same identifier, then ends the request without calling the
 * chain. Every other request continues down the chain.
 */
package edu.welvivo.its.tp.cas.client.session;

import com.dorviren.wssso.server.common.session.ISSOContext;
import com.dorviren.wssso.server.common.session.SSOContextManager;

import edu.welvivo.its.tp.cas.client.XmlUtils;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class WSSingleSignOutFilter implements Filter {

	/** Internal logging for debugging. */
	private static Log log = LogFactory.getLog(WSSingleSignOutFilter.class);

	/** Parameter used to retrieve the session indentifiter. */
	private String artifactParameterName = "ticket";

	/** Shared storage of the session mappings. */
	private static SessionStoreManager SESSIONSTORAGE = SessionStoreManager.getInstance();

	public void init(FilterConfig filterConfig) throws ServletException {
		// does nothing
	}

	public void doFilter(ServletRequest servletRequest,
			ServletResponse servletResponse, FilterChain filterChain)
			throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) servletRequest;
		/** firstly judge the request is logout,else is login */
		if ("POST".equals(request.getMethod())) {
			log.info("wsserver*****when all exit,restful web service delete ssoContext!");
			String xmlRequest = request.getParameter("logoutRequest");
			// A POST with an absent or empty logoutRequest falls through to the chain like any
			// other request.
			if (xmlRequest != null && !("").equals(xmlRequest)) {
				String sessionIdentifier = XmlUtils.getTextForElement(xmlRequest, "SessionIndex");
				if (!("").equals(sessionIdentifier) && sessionIdentifier != null) {
					ISSOContext ssoContext = SSOContextManager.getInstance().getSSOContext(sessionIdentifier);
					// The null check keeps a missing context from throwing while its id is logged.
					log.info("wsserver*****remove a ssoContext contextIdentifier = " + sessionIdentifier + " id =  "
							+ (ssoContext == null ? null : ssoContext.getId()));
					// The returned session is ignored and not invalidated; only the mapping entry
					// and, next, the SSO context are dropped.
					SESSIONSTORAGE.removeByMappingId(sessionIdentifier);
					SSOContextManager.getInstance().removeSSOContext(sessionIdentifier);
					log.info("wsserver*******after delete ssoContext = "
							+ SSOContextManager.getInstance().getSSOContext(sessionIdentifier));
					/** stop here, otherwise the request would go on through
					 * filterChain.doFilter() */
					return;
				}
			}
		} else {
			/** login part */
			String sessionIdentifier = request.getParameter(artifactParameterName);
			// getSession() creates a session when none exists, so every non-POST request passing
			// here ends up with one, even without a ticket.
			HttpSession session = request.getSession();
			// Besides missing and empty values, the literal text "null" is rejected, so
			// ?ticket=null stores nothing.
			if (!("").equals(sessionIdentifier) && !("null").equals(sessionIdentifier) && sessionIdentifier != null) {
				/** sessionIdentify is not null,do add it */
				SESSIONSTORAGE.addSessionByMappingId(sessionIdentifier, session);
				log.info("wsserver*******add a new ssoContext Indentify when login: " + sessionIdentifier);
			}

		}
		// Reached by all non-POST requests and by POSTs lacking a usable logoutRequest or
		// SessionIndex.
		filterChain.doFilter(servletRequest, servletResponse);
	}

	public void destroy() {
		// nothing to do
	}

}
