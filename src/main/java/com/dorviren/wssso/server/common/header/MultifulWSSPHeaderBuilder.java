/*
 * Contract for capturing a request's SSO header and turning it into a WSSPHeader.
 */
package com.dorviren.wssso.server.common.header;

import org.restlet.data.Request;

public interface MultifulWSSPHeaderBuilder {
	public void setWSSPStream(Request request);
	public WSSPHeader getWSSPHeader();

}
