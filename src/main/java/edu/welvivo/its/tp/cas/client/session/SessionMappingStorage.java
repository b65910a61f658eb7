package edu.welvivo.its.tp.cas.client.session;

import javax.servlet.http.HttpSession;

/**
 * <p>An interface for storing a mapping between session indentifiers and
 * their corresponding HttpSession objects.  This is maintained to assist
 * with single sign out support.</p>
 */
public interface SessionMappingStorage {
	   
    /** 
     * Removes and returns the HttpSession associated with a given session indentifier.
     * @param mappingId the session indentifier.
     * @return the associated session.
     */
	HttpSession removeSessionByMappingId(String mappingId);
	
	/** 
     * Removes the mapping associated with a given session.
     * @param sessionId the id of the session.
     */
	void removeBySessionById(String sessionId);
	
	/**
	 * Add a session with given session indentifier, for single sign out.
	 */
	void addSessionById(String mappingId, HttpSession session);

}
