/*
 * Logs the user out of the application and then out of the single sign-on server. Each request
 * through this filter reads the "ssoServer" session attribute, invalidates the session, and
 * redirects the browser to that server's "/logout" with a "service" parameter that points back at
 * the application. The filter never passes the request on down the chain: every request ends in a
 * redirect or an exception. The "ssoServer" attribute is written by
 * CasProcessingFilterEntryPointExt when it redirects to login, so logout only succeeds in sessions
 * that went through that redirect.
 */
package com.dorviren.sso.bssext.acegi;

import edu.welvivo.its.tp.cas.util.UrlUtils;

import java.io.IOException;
import java.net.URLEncoder;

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

public class AcegiCASLogoutFilter implements Filter {
    Log log = LogFactory.getLog(AcegiCASLogoutFilter.class);
    
    private String filterProcessesUrl = "/j_acegi_cas_logout";

    /**
     * @param filterProcessesUrl The filterProcessesUrl to set.
     */
    public void setFilterProcessesUrl(String filterProcessesUrl) {
        this.filterProcessesUrl = filterProcessesUrl;
    }

    public void destroy() {
    }

    public void doFilter(ServletRequest request, ServletResponse response,
            FilterChain fc) throws IOException, ServletException {
        // Both values must be set before any request is handled. init sets them only when both
        // init parameters are present, so if one parameter is missing, both stay null unless the
        // setters are called.
        if(logoutUrl == null || serviceUrl == null){
            throw new ServletException("logoutUrl and serviceUrl must be exist!!");
        }
        if (!(request instanceof HttpServletRequest)) {
            throw new ServletException("Can only process HttpServletRequest");
        }

        if (!(response instanceof HttpServletResponse)) {
            throw new ServletException("Can only process HttpServletResponse");
        }
        
        HttpServletResponse httpResponse = (HttpServletResponse) response;
        HttpServletRequest httpRequest = (HttpServletRequest)request;
        // The server address is read before invalidate(), because invalidating the session
        // discards its attributes.
        String ssoServer = (String)httpRequest.getSession().getAttribute("ssoServer");
        httpRequest.getSession().invalidate();
        
	    String newServiceUrl = serviceUrl;
        // A relative service URL is made absolute. For context "/app" and serviceUrl "/index.jsp",
        // uri becomes "/app/index.jsp", and it is combined with the request's scheme, its port and
        // the domain that UrlUtils takes from the request URL.
        if (serviceUrl.startsWith("/")) {
            String uri = httpRequest.getContextPath() + serviceUrl;
            String url = httpRequest.getRequestURL().toString();
            String domain = UrlUtils.getDomainByUrl(url);
            
            newServiceUrl = UrlUtils.buildFullRequestUrl(
        			httpRequest.getScheme(), domain, httpRequest.getServerPort(), uri, null);
        }
        if(ssoServer != null){
            // The one-argument URLEncoder.encode uses the platform's default charset to escape the
            // service URL.
            httpResponse.sendRedirect(ssoServer + "/logout" + "?service="
                    + URLEncoder.encode(newServiceUrl));
                return;
        }
        // Reached only when the session never stored an SSO server address.
        throw new IllegalArgumentException("sso server is null.");
    }

    public void init(FilterConfig filterConfig) throws ServletException {
        String logouturl = filterConfig.getInitParameter("logoutUrl");
        String serviceUrl = filterConfig.getInitParameter("serviceUrl");
        
        log.debug("--- init SimpleServerLogoutHandler logouturl" + logouturl);
        log.debug("--- init SimpleServerLogoutHandler serviceUrl" + serviceUrl);
        
        // Either both values are configured or neither is; doFilter then rejects requests until
        // the setters supply them.
        if(logouturl != null && serviceUrl != null){
            setLogoutUrl(logouturl);
            setServiceUrl(serviceUrl);
        }
    }
    
    private String logoutUrl;
    private String serviceUrl;
    public void setLogoutUrl(String logoutUrl){
        this.logoutUrl = logoutUrl;
    }
    public void setServiceUrl(String serviceUrl){
        this.serviceUrl = serviceUrl;
    }

}
