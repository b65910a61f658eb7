/*
 * Minimal ISingleSignon: sign-on only prints a message, both validity checks return true, and
 * sign-out invalidates the given session when there is one.
 */
package edu.welvivo.its.tp.cas.exclient;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * simple implemenation of java client sso
 *  
 */
public class SimpleSingleSignon implements ISingleSignon {
	private static Log log = LogFactory.getLog(SimpleSingleSignon.class);

	/**
	 * Always treats the request as valid.
	 * @param userRequest
	 * @return true
	 */
	public boolean isSessionValid(ServletRequest userRequest) {
		return true;
	}

	@Override
	public void singleSingon(ServletRequest userRequest) {
		System.out.println("进入 java client login");
		
	}

	@Override
	public boolean isSessionValid(HttpSession userSession) {
		return true;
	}

	@Override
	public void singleSingout(HttpSession userSession) {
		System.out.println("进入 java client logout");
		// CASLogoutOutFilter passes getSession(false), which may be null when the request has no
		// session.
		if (userSession != null) {
			log.info("注销客户端的会话信息");
			userSession.invalidate();
		}

	}
}
