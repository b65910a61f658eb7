/*
 * Asks a CAS server whether a service ticket is valid for a service. It configures a
 * ServiceTicketValidator with the URL, ticket and service, runs validate, and returns the success
 * flag. Renew is false, so fresh credentials are not demanded, and any error propagates to the
 * caller.
 */
package com.dorviren.wssso.server.common.validator;

import edu.welvivo.its.tp.cas.client.ServiceTicketValidator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TokenValidator {
    private static final Log LOG = LogFactory.getLog(TokenValidator.class);
    
    public static boolean verifyToken(String casValidateUrl,String st,String service) throws Exception {
        LOG.info("wsserver--------validate st by caserver and service,"
                + " casserver=" + casValidateUrl + " service="+service);
        ServiceTicketValidator sv = new ServiceTicketValidator();
        sv.setCasValidateUrl(casValidateUrl);
        sv.setService(service);
        sv.setServiceTicket(st);
        sv.setRenew(false);
        sv.validate();
        return sv.isAuthenticationSuccesful();
    }
   
}
