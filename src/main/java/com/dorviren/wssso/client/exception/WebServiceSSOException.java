/*
 * Abstract base for SSO exceptions that carries a string code and reports only that code from
 * toString.
 */
package com.dorviren.wssso.client.exception;

public abstract class WebServiceSSOException extends Exception {

	private String code;

	public WebServiceSSOException() {
	}

	public WebServiceSSOException(String code) {
		this.code = code;
	}
	public WebServiceSSOException(String code, Throwable cause) {
		super(cause);
		this.code = code;
	}

	@Override
	public final String toString() {
		return getCode();
	}

	public final String getCode() {
		return code;
	}

	
}
