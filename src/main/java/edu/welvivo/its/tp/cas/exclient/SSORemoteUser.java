/*
 * Reads the current user name from the HTTP session, letting an "ipaccount" entry in the session's
 * user-attribute map override the stored remote user. A separate method reads the name from a
 * request cookie instead.
 */
package edu.welvivo.its.tp.cas.exclient;

import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SSORemoteUser {
	static Log log = LogFactory.getLog(SSORemoteUser.class);
	public static String getUser(HttpServletRequest request){
		//从session中获取用户名
		String user = (String) request.getSession().getAttribute(
				ClientConstants.REMOTE_USER);
		log.trace("get user from session " + user);
		// prefer the "ipaccount" attribute when present
		if(getAttributesMap(request)!=null ){
			if(getAttributesMap(request).get("ipaccount")!=null)
				user = (String)getAttributesMap(request).get("ipaccount");
		}
		return user;
	}
	public static Map getAttributesMap(HttpServletRequest request){
		
		// A null result tells getUser to keep the plain session user.
		if(request.getSession().getAttribute(ClientConstants.USER_ATTRIBUTES)!=null)
		    return  (Map) request.getSession().getAttribute(
		    		ClientConstants.USER_ATTRIBUTES);
		return null;		
	}
	public static String getUserfromCookie(HttpServletRequest request) {
		String remote_user = "";
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (int i = 0; i < cookies.length; i++) {
				Cookie c = cookies[i];
				// Names match case-insensitively and the first match wins; with no cookies or no
				// match the result is the empty string, not null.
				if (c.getName().equalsIgnoreCase(
						ClientConstants.REMOTE_USER)) { 
					
					remote_user = c.getValue();
					break;
				}
			}
		}
		log.info("获得的远程用户为 ： " + remote_user);
		return remote_user;
	}

}
