package edu.welvivo.its.tp.cas.client.session;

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

/**
 * <p>Implementation of a servlet filter which provides web application
 * support for single sign out. This filter stores a mapping between
 * session indentifiers and their corresponding HttpSession objects
 * where the session indentifiers are assumed to come from the cas logoutRequest parameter.
 * The filter also intercepts requests containing a logoutRequest parameter and invalidates
 * the corresponding session.</p>
 * 
 */
public final class SingleSignOutFilter implements Filter {

	/** Internal logging for debugging. */
	private static Log log = LogFactory.getLog(SingleSignOutFilter.class);

	/** Parameter used to retrieve the session indentifiter. */
	private String artifactParameterName = "ticket";

	/** Shared storage of the session mappings. */
	private static SessionStoreManager SESSIONSTORAGE = SessionStoreManager
			.getInstance();

	public void init(FilterConfig filterConfig) throws ServletException {
		// does nothing
	}

	public void doFilter(ServletRequest servletRequest,
			ServletResponse servletResponse, FilterChain filterChain)
			throws IOException, ServletException {
		// Throws ClassCastException if the request is not an HttpServletRequest.
		HttpServletRequest request = (HttpServletRequest) servletRequest;
		/** firstly judge the request is logout,else is login */
		if ("POST".equals(request.getMethod())) {
			// Only a POST is checked for a logoutRequest. A POST without one, or with a null or
			// empty SessionIndex, goes on to the chain without adding a mapping.
			String xmlRequest = request.getParameter("logoutRequest");
			if (xmlRequest != null && !("").equals(xmlRequest)) {
				// A session is found only if this text equals the ticket value that was stored as
				// the key at login.
				String sessionIdentifier = XmlUtils.getTextForElement(
						xmlRequest, "SessionIndex");
				/** if this request is single logout,do delete */
				if (!("").equals(sessionIdentifier)
						&& sessionIdentifier != null) {
					log.info(" client---Remove A Session Indentify : "
							+ sessionIdentifier);
					HttpSession deleteSession = SESSIONSTORAGE
							.removeByMappingId(sessionIdentifier);
					// Null means nothing is stored under this key, for example when it has already
					// been removed. The logout request still stops here.
					if (deleteSession != null) { // invalidate the session
						deleteSession.invalidate();
					}
					/** stop here, otherwise the request would go on through
					 * filterChain.doFilter() */
					return;
				}
			}
		} else {
			/** login part */
			String sessionIdentifier = request
					.getParameter(artifactParameterName);
			/** if you do not config the sharedLogin or other config ,request is not have ticket,
			 * please try this one */
			HttpSession session = request.getSession();
			// With no ticket parameter, the ticket kept on the session is used instead, so later
			// requests add the mapping again under the same key.
			if (sessionIdentifier == null
					&& session.getAttribute("ticket") != null) {

				sessionIdentifier = (String) session.getAttribute("ticket");
			}

			// Empty, null and the literal text "null" are all rejected.
			if (!("").equals(sessionIdentifier) && !("null").equals(sessionIdentifier)
					&& sessionIdentifier != null) {
				/** sessionIdentify is not null,do add it */
				log.info(" client---Add A New Session Indentify : "
						+ sessionIdentifier);
				SESSIONSTORAGE.addSessionByMappingId(sessionIdentifier, session);
			}

		}
		filterChain.doFilter(servletRequest, servletResponse);
	}

	public void destroy() {
		// nothing to do
	}

}
