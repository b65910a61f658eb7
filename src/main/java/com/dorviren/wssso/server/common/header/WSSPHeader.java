package com.dorviren.wssso.server.common.header;

/**
 * The single sign on header (ws-sso-xp) that a web service client sends.
 */
public class WSSPHeader {
	private String tokenId;
	/**
	 * Null when the header has no SessionID element; the tests expect such calls refused with 401.
	 */
	private String sessionId;
	private String service;

	public String getTokenId() {
		return tokenId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}
}
