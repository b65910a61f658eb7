/*
 * Session store holding an id, arbitrary attributes, and a begin date against which expiry in
 * minutes is judged.
 */
package com.dorviren.wssso.server.common.session;

import java.util.Date;

public interface ISSOContext {
	public String getId();
	
	public void addAttribute(Object obj, Object value);
	
	public Object getAttribute(Object obj);
	
	public Date getBeginDate();
	
	public void setBeginDate(Date beginDate);
	
	public boolean isExpire(int clearTimeOut);
	
}
