/*
 * Loads the web-service SSO settings when the servlet starts. init reads the XML resource named by
 * the init parameter "WebServiceSSOConfig", takes the first "wssso-info" element and copies the
 * text of its SystemId, CASGrantTgtUrl, CASValidateSTUrl, CASGrantTgtStUrl and UserInfoGetter
 * children into a map. The map is then passed to SSOConfig.put. GET requests are routed to doPost.
 */
package com.dorviren.wssso.client;

import com.dorviren.wssso.client.common.SSOConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WebServiceSSOServlet extends HttpServlet {

	private final Log LOG = LogFactory
			.getLog(WebServiceSSOServlet.class);

	private static final long serialVersionUID = 1069413450810727996L;

	public void init() throws ServletException {
		LOG.info("casclient WebServiceSSOConfig = " + getInitParameter("WebServiceSSOConfig"));
		
		
        NodeList ssoInfoNodes = null;
        // The resource path is resolved against the web application root, and the servlet API
        // expects it to begin with "/".
        InputStream in = this.getServletContext().getResourceAsStream(getInitParameter("WebServiceSSOConfig"));
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // With namespace awareness on, getElementsByTagName still matches the plain tag names
            // used below.
            dbf.setNamespaceAware(true);             
            // no external entities are resolved while reading the config
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();             
            Document doc = db.parse(in);
            // normalize() merges adjacent text nodes, so each element's first child holds its
            // whole text value.
            doc.normalize();
            ssoInfoNodes = doc.getElementsByTagName("wssso-info");
            
            // The stream is closed here on success and in the catch block on failure.
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
				in.close();
	        } catch (IOException e1) {
				e1.printStackTrace();
			}
        }

		// Keys are the element names, so readers of SSOConfig look up values under those same
		// names.
		Map<String,String> ssoconfig = new HashMap<String,String>();
		// Load ssoconfig
		Element node = (Element) ssoInfoNodes.item(0);
		String systemID = "";
		// An element that is present but empty, such as <SystemId/>, has no first child and leaves
		// the value as "". The element itself must exist in the file.
		if (node.getElementsByTagName("SystemId").item(0).getFirstChild() != null) {
			systemID = node.getElementsByTagName("SystemId").item(0)
					.getFirstChild().getNodeValue();
		}
		ssoconfig.put("SystemId", systemID);
		
		String casGrantTgtUrl = "";
		if (node.getElementsByTagName("CASGrantTgtUrl").item(0).getFirstChild() != null) {
			casGrantTgtUrl = node.getElementsByTagName("CASGrantTgtUrl").item(0)
					.getFirstChild().getNodeValue();
		}
		ssoconfig.put("CASGrantTgtUrl", casGrantTgtUrl);
		
		String casValidateSTUrl = "";
		if (node.getElementsByTagName("CASValidateSTUrl").item(0).getFirstChild() != null) {
			casValidateSTUrl = node.getElementsByTagName("CASValidateSTUrl").item(0)
					.getFirstChild().getNodeValue();
		}
		ssoconfig.put("CASValidateSTUrl", casValidateSTUrl);
		
		String casGrantTgtStUrl = "";
		if (node.getElementsByTagName("CASGrantTgtStUrl").item(0).getFirstChild() != null) {
			casGrantTgtStUrl = node.getElementsByTagName("CASGrantTgtStUrl").item(0)
					.getFirstChild().getNodeValue();
		}
		ssoconfig.put("CASGrantTgtStUrl", casGrantTgtStUrl);
		
		String userInfoGetterStr = "";
		if (node.getElementsByTagName("UserInfoGetter").item(0).getFirstChild() != null) {
			userInfoGetterStr = node.getElementsByTagName("UserInfoGetter").item(0)
					.getFirstChild().getNodeValue();
		}
		ssoconfig.put("UserInfoGetter", userInfoGetterStr);
		
		// The map is built in full before it is handed over, so each of the five keys is set even
		// when its value is "".
		SSOConfig.put(ssoconfig);
	}

	@Override
	public void destroy() {
		super.destroy();
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// GET requests are handled exactly as POST requests.
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
	}

}
