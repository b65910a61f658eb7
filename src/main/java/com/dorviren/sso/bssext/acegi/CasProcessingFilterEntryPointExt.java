/*
 * Handles an unauthenticated request to a secured resource in one of three ways. If the parameter
 * named by flexRequestFlag is "true", the response gets flexSSOStatusCode. If the header or
 * parameter named by ajaxRequestFlag is "true", or the header named in extAjaxRequestFlag carries
 * the value given there, it gets ajaxSSOStatusCode. Both of these write the body "error:401". Any
 * other request is redirected to the CAS login page, and the login URL's parent path is stored in
 * the session as "ssoServer" for AcegiCASLogoutFilter to use at logout.
 */
package com.dorviren.sso.bssext.acegi;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import junit.framework.Assert;

import org.acegisecurity.AuthenticationException;
import org.acegisecurity.ui.cas.CasProcessingFilterEntryPoint;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 对CasProcessingFilterEntryPoint的扩展，在未验证通过的情况下，当请求是ajax请求时对浏览器返回状态码。
 */
public class CasProcessingFilterEntryPointExt extends
        CasProcessingFilterEntryPoint {
    private static final Log logger = LogFactory
            .getLog(CasProcessingFilterEntryPointExt.class);
    /**
     * HTTP status for ajax clients, kept as text and parsed only when that branch runs, so a
     * non-numeric value fails at request time.
     */
    private String ajaxSSOStatusCode;
    private String ajaxRequestFlag;
    /**
     * A comma-separated pair "headerName,expectedValue". commence splits it and reads entries 0
     * and 1, so it must hold at least two entries.
     */
    private String extAjaxRequestFlag;
    private String flexRequestFlag;
    private String flexSSOStatusCode;
    
    @Override
	public String getLoginUrl() {
        return super.getLoginUrl();
    }

    public void commence(ServletRequest servletRequest,
            ServletResponse servletResponse,
            AuthenticationException authenticationException) throws IOException,
            ServletException {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        HttpServletResponse response = (HttpServletResponse) servletResponse;

        // Each of these flags must be configured; a missing one ends commence with a JUnit
        // assertion error before any response is written.
        Assert.assertNotNull(ajaxRequestFlag);
        Assert.assertNotNull(extAjaxRequestFlag);
        Assert.assertNotNull(flexRequestFlag);

        // The header takes precedence, and the parameter of the same name is consulted only when
        // that header is absent.
        String ajaxRequest = request.getHeader(ajaxRequestFlag) == null ? request
                .getParameter(ajaxRequestFlag)
                : request.getHeader(ajaxRequestFlag);

        String[] extAjaxRequestFlags = extAjaxRequestFlag.split(",");
        Assert.assertNotNull(extAjaxRequestFlags);

        String flexRequest = request.getParameter(flexRequestFlag);
        
        // A missing header becomes "", so the comparison with the expected value below never works
        // on null.
        String extAjaxRequest = request.getHeader(extAjaxRequestFlags[0])==null?"":request.getHeader(extAjaxRequestFlags[0]);

        // The flex check comes first, so a request that matches both the flex and ajax tests gets
        // the flex status.
        if(flexRequest!=null && flexRequest.equals("true")){
            Assert.assertNotNull(flexSSOStatusCode);
            logger.info("[flex client] response=" + flexSSOStatusCode);
            response.setStatus(Integer.parseInt(flexSSOStatusCode));
            response.getWriter().write("error:401");
            response.getWriter().close();
            return;
         }else if (ajaxRequest != null && ajaxRequest.equals("true")||extAjaxRequest.equals(extAjaxRequestFlags[1])) {
            Assert.assertNotNull(ajaxSSOStatusCode);
            logger.info("[ajax client] response=" + ajaxSSOStatusCode);
            response.setStatus(Integer.parseInt(ajaxSSOStatusCode));
            response.getWriter().write("error:401");
            response.getWriter().close();
            return;
        } else {
            // encodeURL may add the session id to the service URL. The result is then URL-encoded
            // as UTF-8 so that it survives as a single query parameter.
            String urlEncodedService = response.encodeURL(getServiceProperties()
                    .getService());
            StringBuffer buffer = new StringBuffer(255);

            synchronized (buffer) {
                buffer.append(getLoginUrl());
                buffer.append("?service=");
                buffer.append(URLEncoder.encode(urlEncodedService, "UTF-8"));
                buffer.append(getServiceProperties().isSendRenew() ? "&renew=true"
                        : "");
            }
            request.getSession().setAttribute("ssoServer",
                    getLoginUrl().substring(0, getLoginUrl().lastIndexOf("/")));
            response.sendRedirect(buffer.toString());
        }
    }

    public void setAjaxSSOStatusCode(String ajaxSSOStatusCode) {
        this.ajaxSSOStatusCode = ajaxSSOStatusCode;
    }

    public void setAjaxRequestFlag(String ajaxRequestFlag) {
        this.ajaxRequestFlag = ajaxRequestFlag;
    }

    /**
     * @param extAjaxRequestFlag the extAjaxRequestFlag to set
     */
    public void setExtAjaxRequestFlag(String extAjaxRequestFlag) {
        this.extAjaxRequestFlag = extAjaxRequestFlag;
    }

    /**
     * @param flexRequestFlag the flexRequestFlag to set
     */
    public void setFlexRequestFlag(String flexRequestFlag) {
        this.flexRequestFlag = flexRequestFlag;
    }

    /**
     * @param flexSSOStatusCode the flexSSOStatusCode to set
     */
    public void setFlexSSOStatusCode(String flexSSOStatusCode) {
        this.flexSSOStatusCode = flexSSOStatusCode;
    }

}
