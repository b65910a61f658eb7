/*
 * Builds the SSO credential map from a servlet request, whose object argument is cast to
 * HttpServletRequest. Each of ssoUserName and ssoPassword comes from the request parameter first
 * and from the request attribute of the same name when the parameter is null or empty.
 */
package com.dorviren.wssso.client.common;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultUserInfoGetterImpl implements IUserInfoGetter {
	private final Log LOG=LogFactory.getLog(DefaultUserInfoGetterImpl.class);
		
	@Override
	public  Map<String, String> getUserInfo(Object object) throws Exception {
		String userName="";
		String userPwd="";
		Map<String, String> userInfo = new HashMap<String, String>();	
		HttpServletRequest request = (HttpServletRequest)object;
		userName = request.getParameter("ssoUserName");
		userPwd = request.getParameter("ssoPassword");
		// The attribute is read only when the parameter gave nothing usable, so a non-empty
		// parameter always wins.
		if(userName == null || userName.equals("")){
			userName= (String)request.getAttribute("ssoUserName");
		}
		if(userPwd == null || userPwd.equals("")){
			userPwd =(String)request.getAttribute("ssoPassword");
		}
		// If either value is still null or empty, an exception is thrown and no map is returned.
		if(userName==null || "".equals(userName) || userPwd==null ||"".equals(userPwd)){
			throw new Exception("username or password is null or space ");
		}else{
			userInfo.put("ssoUserName", userName);
			userInfo.put("ssoPassword", userPwd);
		}
		return userInfo;

	}

}
