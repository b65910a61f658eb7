package com.dorviren.wssso.client.util;

public class UrlResolver {
	
	/**
	 * Returns the scheme, host and first path segment of the given URL,
	 * each followed by "/"; an empty string if the URL does not start with "http".
	 */
	public static String getSKey(String urlService){
		StringBuffer sb = new StringBuffer();
		if(urlService != null && !"".equals(urlService)){
			if(urlService.startsWith("http")){
				String urlArray[] = urlService.split("/");
				for(int i=0;i<urlArray.length-1; i++){
					sb.append(urlArray[i]+"/");
					if( i == 3){
						break;
					}
						
				}
			}
		}
		return sb.toString();
	}

}
