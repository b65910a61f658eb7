/*
 * Authentication-failure exception whose code defaults to the class's simple name and can be
 * replaced, with or without a cause, through the other constructors.
 */
package com.dorviren.wssso.client.exception;

public class WebServiceAuthenticationException extends WebServiceSSOException {	
   
	private static String code ="WebServiceAuthenticationException";
	private static final long serialVersionUID = 1L;
	
    /**
     * Passes the static default code "WebServiceAuthenticationException" up as the code.
     */
    public WebServiceAuthenticationException(){
    	super(code);
    }
    
    public WebServiceAuthenticationException(String code) {
        super(code);
    }
    
    public WebServiceAuthenticationException(String code, Throwable cause) {
        super(code, cause);
    }	
}
