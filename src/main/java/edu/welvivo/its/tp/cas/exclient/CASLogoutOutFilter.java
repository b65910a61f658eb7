package edu.welvivo.its.tp.cas.exclient;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Filter to log out from java app a simple implemenation , you can customize
 * it ,only need implement interface <<ISingleSignon>>
 * 
 */
public class CASLogoutOutFilter implements Filter {
	private static Log log = LogFactory.getLog(CASLogoutOutFilter.class);
	private static final String FILTER_SSOIMPL_CLASS = "ssoimplclass";
	/**
	 * Used when no ssoimplclass init parameter is given, and kept when loading the named class
	 * fails.
	 */
	private ISingleSignon singleSignon = new SimpleSingleSignon();

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	public void init(FilterConfig config) throws ServletException {
		System.out.println("#################################3");
		/**
		 * A filter can read configuration information from its deployment
		 * descriptor(s) such as getInitParameter. These are accessible thru the
		 * FilterConfig.
		 */
		// Get the configured ISingleSignon implementation class name
		String ssoimplclass = config.getInitParameter(FILTER_SSOIMPL_CLASS);
		if (ssoimplclass != null) {
			try {
				System.out
						.println("ssoimplclass = " + ssoimplclass);
				// The class needs a public no-argument constructor and must implement
				// ISingleSignon. Otherwise the error is logged and the default stays.
				singleSignon = (ISingleSignon) Class.forName(ssoimplclass)
						.newInstance();
			} catch (Exception e) {
				log.error("SSO 实现类初始化异常 ："+e);
				e.printStackTrace();
			}
		}

	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain fc) throws ServletException, IOException {
		System.out
				.println("enter filter ^^^^^^^^^^^^^^^^^^^^^^^^");
		if (!(request instanceof HttpServletRequest)
				|| !(response instanceof HttpServletResponse)) {
			log
					.error("doFilter() called on a request or response that was not an HttpServletRequest or response.");
			throw new ServletException("CASFilter protects only HTTP resources");
		}
		final HttpServletRequest req = (HttpServletRequest) request;
		try {
			// read as a parameter, so that the chain still gets the body
			if ("POST".equals(req.getMethod()) && req.getParameter("logoutRequest") != null) {
				// getSession(false) passes null when the request has no session, so none is
				// created just to be logged out. The chain still runs afterwards.
				singleSignon.singleSingout(req.getSession(false));
			}
			fc.doFilter(request, response);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from logout or from the chain, including IOException, is rethrown
			// wrapped in a ServletException.
			throw new ServletException(e);
		}
	}

	public void destroy() {

	}

}
