/*
 * Builds a WSSPHeader from a Restlet request in two calls: setWSSPStream must run first to capture
 * the raw "ws-sso-xp" HTTP header, then getWSSPHeader extracts the Token, SessionID and Service
 * tag values from it.
 */
package com.dorviren.wssso.server.common.header;

import com.dorviren.wssso.server.common.xml.XMLParseUtil;

import org.restlet.data.Request;
import org.restlet.util.Series;

public final class DefaultMultifulWSSPHeaderBuilderImpl  implements MultifulWSSPHeaderBuilder {

    private String wsspStream;

	public void setWSSPStream(Request request) {
		wsspStream = ((Series) request.getAttributes().get(
				"org.restlet.http.headers")).getFirstValue("ws-sso-xp");
		
	}
	
	public WSSPHeader getWSSPHeader(){
		WSSPHeader wsspHeader = new WSSPHeader();
        try {
        	wsspHeader.setTokenId(XMLParseUtil.parseTagString(wsspStream,"<Token>", "</Token>"));
			wsspHeader.setSessionId(XMLParseUtil.parseTagString(wsspStream,"<SessionID>", "</SessionID>"));
			wsspHeader.setService(XMLParseUtil.parseTagString(wsspStream,"<Service>", "</Service>"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return wsspHeader;
	}
	

  
}
