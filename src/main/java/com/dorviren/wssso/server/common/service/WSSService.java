/*
 * Single entry point that checks an SSO header, signalling rejection by throwing.
 */
package com.dorviren.wssso.server.common.service;

import com.dorviren.wssso.server.common.header.WSSPHeader;

public interface WSSService {
	public void doService(WSSPHeader header);
}
