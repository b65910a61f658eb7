package edu.welvivo.its.tp.cas.client.session;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * <p>Implementation of a listener which provides support for mapping an
 * HttpSession to its session indentifier guaranteeing the mapping will
 * be removed from the {@link SingleSignOutFilter} storage when the
 * session is destroyed (assuming that it is the case that the mapping
 * was created by the filter).
 */
public final class SingleSignOutHttpSessionListener implements
		HttpSessionListener {

	/** Implementation of the storage of mapping between HttpSessions and
	  * session indentifiers. */
	private SessionMappingStorage SESSION_MAPPING_STORAGE;
	
	/**
	 * HttpSessionLister interface method.  Does nothing.
	 */
	public void sessionCreated(HttpSessionEvent event) {
		// nothing to do
	}

	/**
	 * HttpSessionLister interface method.  Removes the mapping between
	 * this session and its session indentifier from the {@link SingleSignOutFilter}.
	 */
	public void sessionDestroyed(HttpSessionEvent event) {
		// The filters store sessions under the ticket, but this removal uses the container session
		// id. The storage's removeBySessionById must find the entry from that id alone.
		HttpSession userSession = event.getSession();
		String userSessionId = userSession.getId();
		// remove the mapping of the destroyed session
		SessionStoreManager.getInstance().removeBySessionId(userSessionId);

	}

    
}
