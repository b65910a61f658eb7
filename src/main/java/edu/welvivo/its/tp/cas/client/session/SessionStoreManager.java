/*
 * Gives the single sign-out filters and the session listener one shared mapping store. A lazily
 * created singleton forwards each add or remove call to a static storage instance that is created
 * when the class loads, so every caller works on the same mappings.
 */
package edu.welvivo.its.tp.cas.client.session;

import javax.servlet.http.HttpSession;

public class SessionStoreManager {

	/**
	 * Never reassigned in this class, so getInstance callers and direct getSessionMappingStorage
	 * callers reach the same object.
	 */
	private static SessionMappingStorage SESSION_MAPPING_STORAGE = new HashMapBackedSessionMappingStorage();
	
	public static SessionMappingStorage getSessionMappingStorage(){
		return SESSION_MAPPING_STORAGE;
	}

	private SessionStoreManager() {

	}

	private static SessionStoreManager manager;

	public static SessionStoreManager getInstance() {
		if (manager == null) {
			manager = new SessionStoreManager();
		}
		return manager;
	}
	
	public void removeBySessionId(String sessionId) {
		getSessionMappingStorage().removeBySessionById(sessionId);
	}
	
	public HttpSession removeByMappingId(String mappingId) {
		return getSessionMappingStorage().removeSessionByMappingId(mappingId);
	}
	
	public void addSessionByMappingId(String mappingId, HttpSession session) {
		getSessionMappingStorage().addSessionById(mappingId, session);
	}

}
