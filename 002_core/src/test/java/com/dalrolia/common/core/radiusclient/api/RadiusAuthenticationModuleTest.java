/*
 * Drives PAP logins and Access-Challenge round trips through the RADIUS module against a loopback
 * server. Class setup first checks that init fails when its only server is a port where nothing
 * listens. It then initializes with that dead port listed ahead of the live server, so every
 * request has to move on to the second server. authenticate takes a session key as its first
 * argument, and each challenge test uses its own key (s1, s2, s3) so the stored State of one test
 * cannot affect another, whatever the order.
 */
package com.dalrolia.common.core.radiusclient.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * PAP logins through the module (a process-wide singleton, initialized once here), with the
 * first listed server not answering.
 */
public class RadiusAuthenticationModuleTest {

	/**
	 * Static because the module is a singleton shared by every test in this class; the server is
	 * stopped once, after all of them.
	 */
	private static LoopbackRadiusServer server;

	private static RadiusAuthenticationModule module = RadiusAuthenticationModule.getInstance();

	@BeforeClass
	public static void initWithFailover() throws Exception {
		server = new LoopbackRadiusServer(Collections.singletonMap("alice", "secret"));
		// freeUdpPort has just released this port, so nothing answers on it; deadPort + 1 is given
		// as its accounting port.
		int deadPort = LoopbackRadiusServer.freeUdpPort();

		RadiusSettings deadOnly = new RadiusSettings("127.0.0.1", deadPort, deadPort + 1, 1, 1,
				LoopbackRadiusServer.SECRET, RadiusSettings.MODE_PAP);
		deadOnly.setDelayRetry(1);
		// init has to throw here. The empty catch takes the expected failure so that setup can go
		// on.
		try {
			module.init(deadOnly);
			fail("init must fail when no server answers");
		} catch (Exception expected) {
		}

		ArrayList<RadiusServerParameters> servers = new ArrayList<RadiusServerParameters>();
		// The dead server is listed first, so each authenticate has to get past it to reach the
		// live one.
		servers.add(new RadiusServerParameters("127.0.0.1", deadPort, deadPort + 1));
		servers.add(new RadiusServerParameters("127.0.0.1", server.getAuthPort(), server.getAcctPort()));
		RadiusSettings settings = new RadiusSettings(servers, 1, 2, LoopbackRadiusServer.SECRET, RadiusSettings.MODE_PAP);
		settings.setDelayRetry(1);
		// A second init on the same singleton; it succeeds even after the failed first attempt.
		module.init(settings);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void papLoginAcceptedOrRejectedWithReplyMessage() throws Exception {
		RadiusResponse ok = module.authenticate("alice", "secret");
		assertEquals(RadiusResponse.ACCESS_ACCEPT, ok.getReponseType());
		assertEquals("Welcome", ok.getReplyMessage());

		RadiusResponse ko = module.authenticate("alice", "wrong");
		assertEquals(RadiusResponse.ACCESS_REJECT, ko.getReponseType());
		assertEquals("Denied", ko.getReplyMessage());
	}

	@Test
	public void challengeAnsweredInTheSameSession() throws Exception {
		// The first password starts the challenge, and the server answers with a State and a
		// Reply-Message.
		RadiusResponse challenge = module.authenticate("s1", "challenged", "first");
		assertEquals(RadiusResponse.ACCESS_CHALLENGE, challenge.getReponseType());
		assertEquals("Enter the code", challenge.getReplyMessage());

		// The same session key s1 sends the stored State back with 42, and the server accepts.
		assertEquals(RadiusResponse.ACCESS_ACCEPT, module.authenticate("s1", "challenged", "42").getReponseType());
	}

	@Test
	public void secondChallengeStateIsSentBack() throws Exception {
		assertEquals(RadiusResponse.ACCESS_CHALLENGE, module.authenticate("s3", "challenged2", "first").getReponseType());
		// The answer to the first challenge brings a second challenge with a new State.
		RadiusResponse second = module.authenticate("s3", "challenged2", "1234");
		assertEquals(RadiusResponse.ACCESS_CHALLENGE, second.getReponseType());
		assertEquals("Enter the new PIN", second.getReplyMessage());

		// Acceptance shows the module sent state-2. Sending state-1 again would have drawn another
		// challenge from this server.
		assertEquals(RadiusResponse.ACCESS_ACCEPT, module.authenticate("s3", "challenged2", "42").getReponseType());
	}

	@Test
	public void abortDropsThePendingChallenge() throws Exception {
		assertEquals(RadiusResponse.ACCESS_CHALLENGE, module.authenticate("s2", "challenged", "first").getReponseType());
		// abort removes the pending challenge of session s2.
		module.abort("s2");
		// Without the stored State the answer starts a new challenge.
		assertEquals(RadiusResponse.ACCESS_CHALLENGE, module.authenticate("s2", "challenged", "42").getReponseType());
	}
}
