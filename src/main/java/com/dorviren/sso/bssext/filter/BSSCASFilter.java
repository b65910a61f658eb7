/*
 * Extends CASFilter with a pre-check that runs before CAS validation. Requests whose URI matches
 * one of the comma-separated Ant patterns in passedPathSet skip validation and continue down the
 * chain. Unauthenticated ajax requests, recognized by the header named in ajaxRequestFlag (default
 * "XMHttpRequest"), get status 555 and the body "error:401" instead of a redirect. All other
 * requests go to CASFilter.doFilter. A user counts as logged in when the session attribute
 * "edu.welvivo.its.tp.cas.client.filter.user" is set.
 */
package com.dorviren.sso.bssext.filter;

import edu.welvivo.its.tp.cas.client.filter.CASFilter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;

public class BSSCASFilter extends CASFilter {
	/**
	 * 不用走单点的路径集合
	 */
	public static final String CAS_FILTER_PASSED_PATH_SET = "passedPathSet";
	public static final String CAS_FILTER_AJAX_REQUEST_FLAG = "ajaxRequestFlag";
	private String passedPathSet;
	private String ajaxRequestFlag;
	
	@Override
	public ResponseType beforeDoSSOFilter(ServletRequest req, ServletResponse resp) throws IOException {
		// getSession() without arguments creates a session when none exists, so this call can open
		// a new session.
		HttpSession session = ((HttpServletRequest)req).getSession();
		HttpServletRequest httpRequest = (HttpServletRequest)req;
		String ajaxRequest = httpRequest.getHeader(ajaxRequestFlag);
		String requestPath = httpRequest.getRequestURI();
		PathMatcher matcher = new AntPathMatcher();
		String[] passedPaths = null;
		// When passedPathSet is not configured, no path bypasses CAS.
		if (passedPathSet != null) {
			passedPaths = passedPathSet.split(",");
		}
		if (passedPaths != null) {
			for(String passedPath : passedPaths) {
				if (matcher.match(passedPath, requestPath)) {
					//如果是ajax请求
					if(ajaxRequest!=null && session != null && session.getAttribute("edu.welvivo.its.tp.cas.client.filter.user") == null){
						((HttpServletResponse)resp).setStatus(555);
						((HttpServletResponse)resp).getWriter().write("error:401");
						((HttpServletResponse)resp).getWriter().close();
						return ResponseType.RETURN;//不向下继续执行filter并且return
					}
					
					// A matching path that is not an unauthenticated ajax call goes on down the
					// chain without session validation.
					return ResponseType.BREAK;//向下继续执行filter，但先不验证session
				}
			}
		}
		// Outside the bypass paths, an empty header value does not count as ajax. Inside them, any
		// non-null value does.
		if(ajaxRequest!=null&&!"".equals(ajaxRequest) && session.getAttribute("edu.welvivo.its.tp.cas.client.filter.user") == null){
			//未登录的ajax请求直接返回状态码
			((HttpServletResponse)resp).setStatus(555);
			((HttpServletResponse)resp).getWriter().write("error:401");
			((HttpServletResponse)resp).getWriter().close();
			return ResponseType.RETURN;//不向下继续执行filter并且return
		}
		return ResponseType.GOON;//继续向下走Filter
	}
	
	@Override
	public void init(FilterConfig config) throws ServletException {
		super.init(config);
		this.passedPathSet = config.getInitParameter(CAS_FILTER_PASSED_PATH_SET);
		// Without the init parameter, requests are recognized as ajax by the header
		// "XMHttpRequest".
		this.ajaxRequestFlag = (config.getInitParameter(CAS_FILTER_AJAX_REQUEST_FLAG)==null ? "XMHttpRequest" : config.getInitParameter(CAS_FILTER_AJAX_REQUEST_FLAG));
	}
	
	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain fc) throws ServletException, IOException {
		// RETURN means the response is already written. BREAK skips CAS but continues the chain.
		// GOON hands the request to CASFilter.
		if(beforeDoSSOFilter(request, response)==ResponseType.RETURN){
			return ;
		}else if(beforeDoSSOFilter(request, response)==ResponseType.BREAK){
			fc.doFilter(request, response);
			return ;
		}
		super.doFilter(request, response, fc);
	}

}
