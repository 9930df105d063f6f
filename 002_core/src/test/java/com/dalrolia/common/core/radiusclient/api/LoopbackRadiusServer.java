package com.dalrolia.common.core.radiusclient.api;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;

import org.tinyradius.packet.AccessRequest;
import org.tinyradius.packet.RadiusPacket;
import org.tinyradius.util.RadiusException;
import org.tinyradius.util.RadiusServer;

/**
 * A RADIUS server on 127.0.0.1 for the tests: a user table, and for the user "challenged" an
 * Access-Challenge whose State must come back with the answer "42"; "challenged2" gets a second
 * Access-Challenge with a new State, which must come back instead.
 */
class LoopbackRadiusServer extends RadiusServer {

	static final String SECRET = "testing123";

	private final Map<String, String> users;

	LoopbackRadiusServer(Map<String, String> users) throws Exception {
		this.users = users;
		setListenAddress(InetAddress.getByName("127.0.0.1"));
		setAuthPort(freeUdpPort());
		setAcctPort(freeUdpPort());
		start(true, false);
	}

	static int freeUdpPort() throws Exception {
		try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			return socket.getLocalPort();
		}
	}

	@Override
	public String getSharedSecret(InetSocketAddress client) {
		return SECRET;
	}

	@Override
	public String getUserPassword(String userName) {
		return users.get(userName);
	}

	@Override
	public RadiusPacket accessRequestReceived(AccessRequest request, InetSocketAddress client) throws RadiusException {
		if (request.getUserName().startsWith("challenged")) {
			// "challenged2" gets a second challenge (new PIN), each with its own State.
			String last = "challenged2".equals(request.getUserName()) ? "state-2" : "state-1";
			String state = request.getAttribute(24) == null ? null : new String(request.getAttribute(24).getAttributeData());
			RadiusPacket answer;
			if (state == null || "state-1".equals(state) && !last.equals(state)) {
				answer = new RadiusPacket(RadiusPacket.ACCESS_CHALLENGE, request.getPacketIdentifier());
				answer.addAttribute(new org.tinyradius.attribute.RadiusAttribute(24, (state == null ? "state-1" : "state-2").getBytes()));
				answer.addAttribute("Reply-Message", state == null ? "Enter the code" : "Enter the new PIN");
			} else {
				boolean ok = last.equals(state) && request.verifyPassword("42");
				answer = new RadiusPacket(ok ? RadiusPacket.ACCESS_ACCEPT : RadiusPacket.ACCESS_REJECT, request.getPacketIdentifier());
			}
			copyProxyState(request, answer);
			return answer;
		}
		RadiusPacket answer = super.accessRequestReceived(request, client);
		answer.addAttribute("Reply-Message", answer.getPacketType() == RadiusPacket.ACCESS_ACCEPT ? "Welcome" : "Denied");
		return answer;
	}
}
