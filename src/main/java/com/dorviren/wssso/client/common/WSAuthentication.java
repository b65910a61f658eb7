package com.dorviren.wssso.client.common;

import com.dorviren.wssso.client.util.HttpRequestSender;
import com.dorviren.wssso.client.util.UrlResolver;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Obtains a ticket-granting ticket (TGT) and a service ticket (ST) over HTTP. The TGT and the
 * per-service STs are cached in the HTTP session, and the result of one call is kept in
 * authenticatedInfo.
 */
public class WSAuthentication {

	private final Log LOG=LogFactory.getLog(WSAuthentication.class);
	
	private static final String CAS_GRANT_TGT_URL = "CASGrantTgtUrl";
	private static final String CAS_GRANT_TGT_ST_URL = "CASGrantTgtStUrl";
	private static final String CAS_VALIDATE_ST_URL="CASValidateSTUrl";
	private static final String USER_INFO_GETTER_CLASS="UserInfoGetter";
	private static final String SYSTEM_ID = "SystemId";
	private static final String TGT="tgt";
	private static final String METHOD_POST = "POST";
	private static final String STORAGE_USER_TGT="STORAGE_USER_TGT";
	private static final String SERVICE = "service";
	
	public static final String USERNAME = "ssoUserName";
	public static final String PASSWORD = "ssoPassword";
	public static final String AUTHENTICATED_TOKEN="token";
	public static final String AUTHENTICATED_RESTWSURL="restWSUrl";
	public static final String AUTHENTICATED_SESSIONID="sessionId";
	
	private Map<String, String> authenticatedInfo = new HashMap<String, String>();
	/**
	 * The UserInfoGetter setting names an IUserInfoGetter class, instantiated anew on every call.
	 * When the setting is unset or empty, the default implementation reads ssoUserName and
	 * ssoPassword from the request.
	 */
	private Map<String, String> getUserInfo(HttpServletRequest httpRequest) throws Exception{
		String userInfoGetter = SSOConfig.get(USER_INFO_GETTER_CLASS);
		return (userInfoGetter == null || "".equals(userInfoGetter) ? new DefaultUserInfoGetterImpl()
				: (IUserInfoGetter) Class.forName(userInfoGetter).newInstance()).getUserInfo(httpRequest);
	}

	private static String encodeFormValue(String value) throws UnsupportedEncodingException {
		// Only the user name and password go through this. The system id, TGT and service value
		// are appended as they are.
		return value == null ? null : URLEncoder.encode(value, "UTF-8");
	}
	
	public void authenticateWS(String restWsUrl,
			HttpServletRequest httpRequest) throws NoSuchElementException,
			IllegalStateException,  Exception {
				
        HttpSession session=httpRequest.getSession();
        String st=null;
        String tgt=null;
       
        // With no TGT in the session, a single call fetches both tickets and stores the TGT.
        // Otherwise the cached ST is reused, and it is fetched with the stored TGT only when
        // missing.
        tgt=(String)session.getAttribute(STORAGE_USER_TGT);
        LOG.info("casclient the tgt in session is present = "+(tgt!=null&&!"".equals(tgt)));
        if(tgt==null||"".equals(tgt))
        {
        	String result=getTgtAndSt(getUserInfo(httpRequest), SSOConfig.get(SYSTEM_ID),SSOConfig.get(CAS_GRANT_TGT_ST_URL),UrlResolver.getSKey(restWsUrl));       	
        	// Relies on neither ticket containing a colon. If the result has no colon, tgtSt[1]
        	// throws ArrayIndexOutOfBoundsException.
        	String[] tgtSt=result.split(":");
        	session.setAttribute(STORAGE_USER_TGT, tgtSt[0]);

            st=tgtSt[1];
            LOG.info("casclient tgt is not exist, st obtained from casserver");
        }else
        {
			// A cached ST is stored under the session attribute named by the getSKey value of the
			// URL. WSClient writes to the same key after the call.
			st=(String)httpRequest.getSession().getAttribute(UrlResolver.getSKey(restWsUrl));
			//service ticket is not in the session, has the tgt in session
			if(st==null||"".equals(st))
			{
				st=getSt(tgt, UrlResolver.getSKey(restWsUrl), SSOConfig.get(CAS_VALIDATE_ST_URL));
			}		
            LOG.info("casclient tgt is exist, st obtained");
        }  
		
		// WSClient puts these entries into the outgoing header. They stay on this instance until
		// it is replaced.
		authenticatedInfo.put(AUTHENTICATED_TOKEN, st);
		authenticatedInfo.put(AUTHENTICATED_RESTWSURL, UrlResolver.getSKey(restWsUrl));
		authenticatedInfo.put(AUTHENTICATED_SESSIONID, httpRequest.getSession().getId());
		
	}
	
  /**
   *  by username and password, get the temporary credential            
	 * @param userInfo user name and password
	 * @param systemInfo system id
   * @return return TGT from the certification services 
   * @throws Exception 
   * @throws IllegalStateException 
   * @throws NoSuchElementException 
    * @throws IOException
    */
   private String getTgt(Map<String, String> userInfo, Map<String, String> systemInfo, String casGrantTGTUrl) throws NoSuchElementException, IllegalStateException, Exception  {
       StringBuffer sb=new StringBuffer();
       // The body begins with "&", for example "&ssoUserName=a&ssoPassword=b&SystemId=7".
       sb.append("&").append(USERNAME).append("=").append(encodeFormValue(userInfo.get(USERNAME))).append("&")
         .append(PASSWORD).append("=").append(encodeFormValue(userInfo.get(PASSWORD))).append("&")
         .append(SYSTEM_ID).append("=").append(systemInfo.get(SYSTEM_ID));
       return parseTGTFromXMLStream(HttpRequestSender.send(casGrantTGTUrl, METHOD_POST, sb.toString(), null));
   }
   
   /**
	 *  by the casServer to get the TGT, RestWsUrl , get temporary credential ST            
	 * @param tgt 
	 * @param restWSUrl resful web services address
	 * @return return ST from the certification services 
	 * @throws Exception 
	 * @throws IllegalStateException 
	 * @throws NoSuchElementException 
	 * @throws IOException
	 */
	private String getSt(String tgt, String restWSUrl, String casValidateSTUrl) throws NoSuchElementException, IllegalStateException, Exception
	{
		StringBuffer sb=new StringBuffer();
	      sb.append("&").append(TGT).append("=").append(tgt).append("&")
	        .append(SERVICE).append("=").append(restWSUrl);
	      return parseSTFromXMLStream(HttpRequestSender.send(casValidateSTUrl, METHOD_POST,sb.toString(), null));
		
	}
   
   /**
	 * by an authorized user name, password, and the ID, resful web services address
	 * to get TGT ST               
	 * @param userInfo user name and password
	 * @param serviceUrl resful web services address
	 * @return return TGT and ST from the certification services, separated by ":"
	 * @throws Exception 
	 * @throws IllegalStateException 
	 * @throws NoSuchElementException 
	 * @throws IOException
	 */
	private String getTgtAndSt(Map<String, String> userInfo,String systemID, String casGrantTGTSTUrl, String serviceUrl)
		throws NoSuchElementException,IllegalStateException,Exception
	{
	  StringBuffer sb=new StringBuffer();
	  String xmlStr;
	  sb.append("&").append(USERNAME).append("=").append(encodeFormValue(userInfo.get(USERNAME))).append("&")
	    .append(PASSWORD).append("=").append(encodeFormValue(userInfo.get(PASSWORD))).append("&")
	    .append(SYSTEM_ID).append("=").append(systemID).append("&")
	    .append(SERVICE).append("=").append(serviceUrl);
	  xmlStr=HttpRequestSender.send(casGrantTGTSTUrl, METHOD_POST, sb.toString(), null);
	  StringBuffer resStr=new StringBuffer();
	  // Takes the text between the first opening tag and the last closing tag and returns it as
	  // "TGT:ST". A missing closing tag makes substring throw StringIndexOutOfBoundsException.
	  resStr.append(xmlStr.substring(xmlStr.indexOf("<TGT>") + "<TGT>".length(), xmlStr.lastIndexOf("</TGT>")))
	    .append(":")
	    .append(xmlStr.substring(xmlStr.indexOf("<ST>") + "<ST>".length(), xmlStr.lastIndexOf("</ST>")));
	  return resStr.toString();
	}
	   
	     /**
	      * from the xml response obtain TGT information  
	      * @param xml xml formatted string stream 
	      * @return 
	      * @throws IOException
	      */
	     protected String parseTGTFromXMLStream(String xml) throws IOException {     
	         // A null or empty response becomes an IOException. A non-empty response without the
	         // tags still reaches substring.
	         if (xml != null && !"".equals(xml)) {
	             return xml.substring(xml.indexOf("<TGT>") + "<TGT>".length(), xml.lastIndexOf("</TGT>"));
	         }
	         throw new IOException("Can not get  TGT");
	     }
	     
	     /**
	      * from the xml response obtain ST information  
	      * @param xml xml formatted string stream 
	      * @return 
	      * @throws IOException
	      */
	     protected String parseSTFromXMLStream(String xml) throws IOException {     
	         if (xml != null && !"".equals(xml)) {
	             return xml.substring(xml.indexOf("<ST>") + "<ST>".length(), xml.lastIndexOf("</ST>"));
	         }
	         throw new IOException("Can not get  ST");
	     }
	     
		/**
		 * Always requests fresh tickets, ignores any cached TGT, and overwrites the stored one.
		 * Returns a summary in the form "tgt ==<tgt>;st ==<st>".
		 */
		public String getTGTAndST(String wsUrl,
			HttpServletRequest httpRequest)throws NoSuchElementException,IllegalStateException,Exception
		{
			
		 String result=getTgtAndSt(getUserInfo(httpRequest), SSOConfig.get(SYSTEM_ID),SSOConfig.get(CAS_GRANT_TGT_ST_URL),UrlResolver.getSKey(wsUrl));       	
       	 String[] tgtSt=result.split(":");
       	String tgt=tgtSt[0];
       	 String st=tgtSt[1];
       	 httpRequest.getSession().setAttribute(STORAGE_USER_TGT, tgt);
       	 StringBuffer sb=new StringBuffer();
       	 sb.append("tgt ==").append(tgt).append(";st ==").append(st);
       	 return sb.toString();		
		}
		
	/**
	 * authenticatedInfo
	 * @return
	 */
	public Map<String, String> getAuthenticatedInfo() {
		// Returns the live map rather than a copy.
		return authenticatedInfo;
	}
}
