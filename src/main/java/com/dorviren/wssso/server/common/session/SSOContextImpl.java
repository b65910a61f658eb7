/*
 * Keeps one session's attributes in a HashMap along with an id and a begin date. It reports expiry
 * by adding a timeout in minutes to that date.
 */
package com.dorviren.wssso.server.common.session;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SSOContextImpl implements ISSOContext {

	private String id = null;
	
	private Map ssoContextCache = new HashMap();
	
	private Date beginDate = null;
	
	/**
	 * This form assigns a random UUID as id; both constructors start the clock at creation.
	 */
	public SSOContextImpl() {
		super();
		this.id =UUID.randomUUID().toString(); 
		this.beginDate = new Date();
	}
	
	

	public SSOContextImpl(String id) {
		this.id =id; 
		this.beginDate = new Date();
	}


	public String getId() {
		return this.id;
	}

	public void addAttribute(Object obj, Object value) {
		this.ssoContextCache.put(obj, value);
		
	}

	public Object getAttribute(Object obj) {
		return this.ssoContextCache.get(obj);
	}
	
	public Date getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;
	}

	
	public boolean isExpire(int clearTimeOut) {
		// Any negative timeout, -1 included, means the context never expires.
		if(clearTimeOut==-1||clearTimeOut<0){
			return false;
		}
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(this.beginDate);
		// Example: a begin time of 10:00 with timeout 30 gives 10:30, and the context counts as
		// expired only once the current time is strictly after 10:30.
		calendar.add(Calendar.MINUTE, clearTimeOut);
		Date expiredDate = calendar.getTime();
		if(expiredDate.before(new Date())){
			return true;
		}
		return false;
	}

	
	
}
