/*
 * Restlet client that sends each request with an SSO authentication header. checkState must run
 * first: it keeps the servlet request and has the WSAuthentication fill its token, service key and
 * session id. handle then turns that info into an XML header, sends the call, stores the token in
 * the session and resets its per-call state. That state lives in instance fields, so one instance
 * carries one call at a time.
 */
package com.dorviren.wssso.client.restful;

import com.dorviren.wssso.client.common.WSAuthentication;
import com.dorviren.wssso.client.exception.WebServiceAuthenticationException;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.restlet.Client;
import org.restlet.Context;
import org.restlet.data.Form;
import org.restlet.data.Protocol;
import org.restlet.data.Request;
import org.restlet.data.Response;

public class WSClient extends Client{
	private final Log LOG=LogFactory.getLog(WSClient.class);
	private final String SSO_ATTRIBUTE_HEADER="ws-sso-xp";
	/**
	 * Set by checkState and read by handle after sending, then cleared.
	 */
	private HttpServletRequest httpRequest = null;
	/**
	 * Holds the authenticated info for the current call only.
	 */
	private WSAuthentication wsAuthentication = null;
	
	public WSClient(Protocol protocol) {
		super(protocol);		
		wsAuthentication = new WSAuthentication();
	}
	
	public WSClient(Context context, Protocol protocol) {
		super(context, protocol);
		wsAuthentication = new WSAuthentication();
	}
	public WSClient(Context context, List<Protocol> protocols) {
		super(context, protocols);
		wsAuthentication = new WSAuthentication();
	}

	public WSClient(List<Protocol> protocols) {
		super(protocols);
		wsAuthentication = new WSAuthentication();
	}
	
	/**
	 * The header is added before super.handle sends the request, and the token is saved after the
	 * response.
	 */
	@Override
	public void handle(Request request, Response response) {		
		
		addAuthenticationHeader(request,response);		
		super.handle(request, response);
		saveToken2Session(httpRequest,wsAuthentication.getAuthenticatedInfo());
		// These resets mean the next handle needs a fresh checkState call, or its header and
		// session save have no data.
		httpRequest = null;
		wsAuthentication = new WSAuthentication();
	}
	/**
	 * 验证或重新获取ST
	 * @param restWsUrl
	 * @param httpRequest
	 * @throws Exception
	 */
	public void checkState(String restWsUrl,HttpServletRequest httpRequest) throws NoSuchElementException,IllegalStateException,Exception {					
		// Kept so handle can later save the token into this request's session.
		this.httpRequest = httpRequest;
		wsAuthentication.authenticateWS(restWsUrl,this.httpRequest);		
	}
	
	/**
	 * If building the header throws, the trace is printed and the empty form is still attached, so
	 * the request goes out without the SSO header.
	 */
	private void addAuthenticationHeader(Request request, Response response){
		Form userDefined = new Form();
		
		try {
			userDefined.add(SSO_ATTRIBUTE_HEADER, generateRequestHeader(wsAuthentication.getAuthenticatedInfo()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Restlet reads extra HTTP headers from this request attribute.
		request.getAttributes().put("org.restlet.http.headers", userDefined);
	}
	
	/**
	 * 将返回的Token放入session
	 * @param httpRequest
	 * @param authenticatedInfo
	 */
	private void saveToken2Session(HttpServletRequest httpRequest,
			Map<String, String> authenticatedInfo){
		HttpSession session=httpRequest.getSession();
		String service=authenticatedInfo.get(WSAuthentication.AUTHENTICATED_RESTWSURL);
		// The session maps each service key to its service ticket, so a ticket already stored for
		// this service is kept and not overwritten.
		Object serviceTicket=session.getAttribute(service);		
		if(serviceTicket==null||"".equals(serviceTicket)){
        	session.setAttribute(service, authenticatedInfo.get(WSAuthentication.AUTHENTICATED_TOKEN));
		}
	}
	
	/**
	 * 根据认证信息生成客户端的请求头
	 * @param authenticatedInfo 认证信息
	 * @return
	 * @throws WebServiceAuthenticationException
	 */
	protected String generateRequestHeader(Map<String,String> authenticatedInfo) throws WebServiceAuthenticationException
	{
		// The XML holds the token, the service key and the session id, and a missing map entry
		// appears as the text "null".
		StringBuffer xmlSb = new StringBuffer();
	   //The realization of the XMl format a document end and the HTTP header information corresponding to the node elements
	    xmlSb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?> <Authentication>").append("<Token>")
	            .append(authenticatedInfo.get(WSAuthentication.AUTHENTICATED_TOKEN))
	            .append("</Token>").append("<Service>")
	            .append(authenticatedInfo.get(WSAuthentication.AUTHENTICATED_RESTWSURL))
	            .append("</Service>").append("<SessionID>")
	            .append(authenticatedInfo.get(WSAuthentication.AUTHENTICATED_SESSIONID))
	            .append("</SessionID>")
	            .append("</Authentication>");
	    return xmlSb.toString();
	}
}
