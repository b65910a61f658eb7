package com.dorviren.wssso.client.common;

import java.util.HashMap;
import java.util.Map;

public class SSOConfig {
	private static Map<String, String> config=new HashMap<String, String>();
	
	 
	/**
	 * Initialize the configuration information   
	 * @param ssoconfig representing the configurations
	 */
	public static void put(Map<String, String> ssoconfig) {
		// Replaces the whole map instead of merging into it, and keeps the caller's map itself
		// rather than a copy.
		config=ssoconfig;
	}
	
	/** 
	 * obtain configuration information
	 * @param key
	 * @return 
	 */	
	public static String get(String key) {
		// Returns null for an unknown key, and for every key before put is called.
		return config.get(key);
	}
		
}
