/*
 * Declares the back end that RadiusAuthenticationModule loads by class name: authenticate one
 * session with a retry count, and report whether CHAP is allowed.
 */
package com.dalrolia.common.core.radiusclient.api;

public interface RadiusClientControllerInterface {

    public RadiusResponse authenticate(RadiusSession radiusSession, int retryCount) throws Exception;

    public boolean allowChapAuthentication();

}
