/*
 * Checks each incoming SSO header against a shared context cache and, the first time a token is
 * seen, against a CAS server. doService first rejects an empty session id. If no context is cached
 * under the token, it validates the token remotely and caches a new context keyed by that token.
 * If a context exists, it compares the stored token with the supplied one. A normal return means
 * the caller may proceed.
 */
package com.dorviren.wssso.server.common.service;

import com.dorviren.wssso.server.common.constants.WSSSOConfig;
import com.dorviren.wssso.server.common.header.WSSPHeader;
import com.dorviren.wssso.server.common.session.ISSOContext;
import com.dorviren.wssso.server.common.session.SSOContextManager;
import com.dorviren.wssso.server.common.validator.TokenValidator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class DefaultWSSServiceImpl  implements WSSService {
	private final Log LOG = LogFactory.getLog(DefaultWSSServiceImpl.class);

    private static DefaultWSSServiceImpl wssService = null;
    
    private WSSSOConfig wsSSOConfig = new WSSSOConfig();
    
    private DefaultWSSServiceImpl() {

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static DefaultWSSServiceImpl getInstance() {
    	if (wssService == null) {
    		wssService = new DefaultWSSServiceImpl();
    	}
        return wssService;

    }

    public void doService(WSSPHeader header) {
        String ctoken = header.getTokenId();
        String csessionId = header.getSessionId();
        String cservice = header.getService();
        
        if(csessionId == null || csessionId.equalsIgnoreCase("")){
            throw new IllegalArgumentException(
			"wsserver--------wsclient端传来的sessionid不能为空");
        }
        
        boolean isTokenLegal = false;
        //判断context是否创建
        if(!isSSOContextExist(ctoken)){
            try {
                // Any exception here is caught below and rethrown as one IllegalArgumentException.
                // That includes the IllegalStateException for a refused token, so callers cannot
                // tell a refusal from a network or parse error.
                isTokenLegal = verifyTokenFromCASServer(wsSSOConfig.getValue(WSSSOConfig.TOKEN_AUTHENTICATE_DESTINATION), ctoken, cservice);
                if(isTokenLegal){
                    //如果客户端传来的标识验证合法，建立ssoContext
                    ISSOContext ssoContext = SSOContextManager.getInstance().createSSOContext(csessionId);
                    ssoContext.addAttribute("Token", ctoken);
                    SSOContextManager.getInstance().addSSOContext(ctoken, ssoContext);
                    LOG.info("wsserver--------rest server:用户ctoken经验证合法,ssoContext已经建立！");
                }else{
                    throw new IllegalStateException("wsserver--------the CAS server refused the token");
                }
            } catch (Exception e) {
                throw new IllegalArgumentException(
        				"--------wsserver--------rest server:用户ctoken经验证不合法,不能访问WSServer！");
                
            }
            
           
        }else{
            //验证客户端传来的token 与 会话缓存 token是否一致
            String token = (String)SSOContextManager.getInstance().getSSOContext(ctoken).getAttribute("Token");
            // The lookup key is ctoken itself, so the stored Token normally equals it and this
            // check only fails if that attribute changed after caching.
            if(token != null && !token.equals(ctoken)){
                throw new IllegalArgumentException(
    				"--------wsserver--------rest server:客户端传来的ctoken 与 会话缓存token不一致，可能有问题！");
            }
        }
        
    }

    protected boolean isSSOContextExist(String ctoken){
        // getSSOContext also resets the context's begin date, so checking existence extends its
        // lifetime.
        if(SSOContextManager.getInstance().getSSOContext(ctoken) == null){
            return false;
        }
        return true;
        
    }
    
    private boolean verifyTokenFromCASServer(String tokenVerifyDestination, String ctoken, String cservice) throws Exception{
    	return TokenValidator.verifyToken(tokenVerifyDestination, ctoken, cservice);
    }


  
}
