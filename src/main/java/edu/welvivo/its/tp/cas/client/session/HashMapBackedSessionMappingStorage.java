/*
 * Keeps two maps in step so that a session can be dropped either by the mapping id it was stored
 * under or by its own session id; each removal also clears the matching entry in the other map.
 * The three methods are synchronized on the instance, so no call sees the maps half updated.
 */
package edu.welvivo.its.tp.cas.client.session;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * SessionMappingStorage kept in two maps: mapping id -> session and
 * session id -> mapping id.
 */
public final class HashMapBackedSessionMappingStorage implements
		SessionMappingStorage {

	private final Map<String, HttpSession> MANAGED_SESSIONS = new HashMap<String, HttpSession>();

	private final Map<String, String> ID_TO_SESSION_KEY_MAPPING = new HashMap<String, String>();

	public synchronized void addSessionById(String mappingId,
			HttpSession session) {
		// Adding the same session again under a new mapping id points its session id to the new
		// mapping, while the old mapping id stays in MANAGED_SESSIONS.
		ID_TO_SESSION_KEY_MAPPING.put(session.getId(), mappingId);
		MANAGED_SESSIONS.put(mappingId, session);
	}

	public synchronized void removeBySessionById(String sessionId) {
		String key = ID_TO_SESSION_KEY_MAPPING.remove(sessionId);
		if (key != null) {
			MANAGED_SESSIONS.remove(key);
		}
	}

	/**
	 * Returns null for an unknown or already removed mapping id and leaves both maps unchanged.
	 */
	public synchronized HttpSession removeSessionByMappingId(String mappingId) {
		HttpSession session = MANAGED_SESSIONS.remove(mappingId);
		if (session != null) {
			ID_TO_SESSION_KEY_MAPPING.remove(session.getId());
		}
		return session;
	}
}
