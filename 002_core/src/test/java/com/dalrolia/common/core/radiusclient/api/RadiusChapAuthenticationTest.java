/*
 * Checks one CHAP login against a loopback server that holds the user bob with password pw: the
 * right password is accepted and a wrong one is rejected.
 */
package com.dalrolia.common.core.radiusclient.api;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

/**
 * CHAP logins through the module; in a JVM of its own, since the module initializes once.
 */
public class RadiusChapAuthenticationTest {

	@Test
	public void chapLoginAcceptedOrRejected() throws Exception {
		LoopbackRadiusServer server = new LoopbackRadiusServer(Collections.singletonMap("bob", "pw"));
		try {
			RadiusAuthenticationModule module = RadiusAuthenticationModule.getInstance();
			module.init(new RadiusSettings("127.0.0.1", server.getAuthPort(), server.getAcctPort(), 1, 1,
					LoopbackRadiusServer.SECRET, RadiusSettings.MODE_CHAP));
			assertEquals(RadiusResponse.ACCESS_ACCEPT, module.authenticate("bob", "pw").getReponseType());
			assertEquals(RadiusResponse.ACCESS_REJECT, module.authenticate("bob", "bad").getReponseType());
		} finally {
			// The server is stopped in finally, so a failed assertion does not leave its ports
			// bound.
			server.stop();
		}
	}
}
