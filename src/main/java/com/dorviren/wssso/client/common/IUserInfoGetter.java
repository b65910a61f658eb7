package com.dorviren.wssso.client.common;

import java.util.Map;

/**
 * WSAuthentication creates implementations by reflection, so they need an accessible no-argument
 * constructor.
 */
public interface IUserInfoGetter {
	/**
	 * Obtain user information from the requests, create user credentials, the user credentials into the map object
	 * @param object objects representing user information
	 * @return return a map objects representing user information    	 
	 * @throws Exception 
	 */    
	public Map<String, String> getUserInfo(Object object) throws Exception;
}
