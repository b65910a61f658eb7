/*
 * Validates one CAS service ticket. The setters give the validate url, service, ticket and renew
 * flag, and validate builds the query and reads the XML answer through java.net.URL. It then
 * stores the outcome that isAuthenticationSuccesful and getUser return. Those two hold false and
 * null before any call, and afterwards only what the last completed validate call stored.
 */
package edu.welvivo.its.tp.cas.client;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Checks a service ticket at the CAS 2.0 serviceValidate url, over http or
 * https.
 */
public class ServiceTicketValidator {
	private static Log log = LogFactory.getLog(ServiceTicketValidator.class);

	private String casValidateUrl;

	private String service;

	private String serviceTicket;

	private boolean renew;

	private boolean successful;

	private String user;

	public void setCasValidateUrl(String casValidateUrl) {
		this.casValidateUrl = casValidateUrl;
	}

	public void setService(String service) {
		this.service = service;
	}

	public void setServiceTicket(String serviceTicket) {
		this.serviceTicket = serviceTicket;
	}

	public void setRenew(boolean renew) {
		this.renew = renew;
	}

	/**
	 * Sends the ticket to the CAS server and reads its answer.
	 */
	public void validate() throws IOException {
		String url = casValidateUrl + (casValidateUrl.indexOf('?') < 0 ? "?" : "&")
				+ "service=" + URLEncoder.encode(service, "UTF-8")
				+ "&ticket=" + URLEncoder.encode(serviceTicket, "UTF-8")
				+ (renew ? "&renew=true" : "");
		// An HTTP error answer or a server that can't be reached throws IOException here, before
		// the result fields are touched.
		InputStream in = new URL(url).openStream();
		String response;
		try {
			response = new String(in.readAllBytes(), "UTF-8");
		} finally {
			in.close();
		}
		log.debug("serviceValidate answer: " + response);
		// Any element named authenticationSuccess counts as success, with or without a namespace
		// prefix; an answer that is not XML makes XmlUtils throw IllegalArgumentException.
		successful = XmlUtils.getTextForElement(response, "authenticationSuccess") != null;
		user = successful ? XmlUtils.getTextForElement(response, "user") : null;
	}

	public boolean isAuthenticationSuccesful() {
		return successful;
	}

	public String getUser() {
		return user;
	}
}
