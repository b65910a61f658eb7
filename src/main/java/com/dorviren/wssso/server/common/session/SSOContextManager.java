/*
 * Holds every live SSO context in one static map and evicts idle ones from a background thread.
 * Loading the class starts a minimum-priority thread. While holding the singleton's lock, it
 * removes contexts whose begin date plus the configured clear timeout has passed, then sleeps for
 * the configured interval. getSSOContext resets the begin date on each hit, so expiry measures
 * time since the last lookup. The add, get and remove methods lock the same instance as the sweep,
 * so they never interleave with it.
 */
package com.dorviren.wssso.server.common.session;

import com.dorviren.wssso.server.common.constants.WSSSOConfig;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class SSOContextManager {
    
    private static final Log LOG = LogFactory.getLog(SSOContextManager.class);

    private static WSSSOConfig wsSSOConfig = new WSSSOConfig();
    
	private static Map<String,ISSOContext> ssoContextInWSs = new HashMap<String,ISSOContext>();
	public static final boolean AUTO_GENERATE_SESSIONID = false;
	private static SSOContextManager ssoContextManager = null;
    
    // Background thread that periodically removes expired contexts
    static{
        try{
        Thread timerThread = new Thread(new Runnable(){
            public void run(){
                LOG.info("wsserver----clear thread started");
                try{
                    do{
                        synchronized(getInstance()){
                            Iterator<String> it = ssoContextInWSs.keySet().iterator();
                            while(it.hasNext()){
                                String key = it.next();
                                ISSOContext ssoContext = ssoContextInWSs.get(key);
                                // A missing or non-numeric timeout throws NumberFormatException
                                // here, which the outer catch takes, ending the sweeper thread.
                                if(ssoContext != null && ssoContext.isExpire(Integer.parseInt(wsSSOConfig.getValue(WSSSOConfig.SSOCONTEXT_CLEAR_TIMEOUT)))){
                                    // Removing through the iterator lets the map shrink mid-walk
                                    // without a ConcurrentModificationException.
                                    it.remove();
                                    LOG.info("wsserver----SSOContextManager remove session,key = " + key);
                                    
                                }
                                
                            }
                        }
                        // Thread.sleep takes milliseconds, so this interval is in milliseconds
                        // while the clear timeout is in minutes.
                        Thread.sleep(Integer.parseInt(wsSSOConfig.getValue(WSSSOConfig.SSOCONTEXT_MANAGER_EXECUTE_TIMEOUT)));
                    }while(true);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        
        timerThread.setPriority(Thread.MIN_PRIORITY);
        timerThread.start();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
	
	private SSOContextManager(){
	}
	
	public static SSOContextManager getInstance(){
		if(ssoContextManager == null){
			ssoContextManager = new SSOContextManager();
		}
		return ssoContextManager;
	}
	
	public final ISSOContext createSSOContext(String sessionId) {
	    // Reuses a context already cached under this key. Otherwise it builds a new one, which is
	    // not cached until addSSOContext is called.
	    ISSOContext session = getSSOContext(sessionId);
		if(session == null){
			session = new SSOContextImpl(sessionId);
		}
		return session;
	}

	public final synchronized void addSSOContext(String sessionId,ISSOContext ssoContext) {
		ssoContextInWSs.put(sessionId, ssoContext);
		
	}
	
	public final synchronized ISSOContext getSSOContext(String sessionId) {
		ISSOContext ssoContext= ssoContextInWSs.get(sessionId);
		if(ssoContext != null){
            ssoContext.setBeginDate(new Date());
            // Removing and re-adding under the same key leaves the map's contents unchanged; both
            // calls re-enter this object's lock.
            removeSSOContext(sessionId);
            addSSOContext(sessionId, ssoContext);
        }
		return ssoContext;
	}
	
	public final synchronized void removeSSOContext(String sessionId) {
		ssoContextInWSs.remove(sessionId);
	}
	
}
