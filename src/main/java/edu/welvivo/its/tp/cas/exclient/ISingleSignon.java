package edu.welvivo.its.tp.cas.exclient;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpSession;

/**
 * interface of sso handle
 *  
 */
public interface ISingleSignon {
	
	/**
	 * single sign on 
	 * @param userRequest
	 */
	public void singleSingon(ServletRequest userRequest);
	
	/**
	 * check is the current Logon state is valid
	 * @param userSession
	 * @return
	 */
	public boolean isSessionValid(HttpSession userSession);
	
	/**
	 *  single sign out,it will be invoke when a user want ot logout
	 *  from the current session
	 * @param userSession
	 */
	public void singleSingout(HttpSession userSession);
}
