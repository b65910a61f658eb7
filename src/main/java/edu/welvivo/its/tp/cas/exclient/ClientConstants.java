package edu.welvivo.its.tp.cas.exclient;

public class ClientConstants {
	//Where the user is redirected to when wants to logout
	public static final String LOGOUT_URLNAME = "logoutUrl";
	
	//The parameter is value that where the user is redirected to after finishing the CAS logout. 
	//For normal apps on Tomcat, it would be like( eg: "$(ServletContext)/logout.jsp").  
	public static final String SERVICE_URLNAME = "serviceUrl";
	
	/**
	 * Used both as the session attribute name and as the cookie name from which SSORemoteUser
	 * reads the user.
	 */
	public static final String REMOTE_USER = "edu.welvivo.its.tp.cas.client.filter.user";
	
	public static final String USER_ATTRIBUTES = "client.user.attributes";

}
