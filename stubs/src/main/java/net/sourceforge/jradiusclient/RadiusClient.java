/*
 * Stand-in for net.sourceforge.jradiusclient.RadiusClient (the jradiusclient RADIUS client
 * library, which no registry serves). Written from the calls of JRadiusClientController; the
 * protocol work (packet encoding, PAP/CHAP, authenticators, retries) is handed on to
 * org.tinyradius.util.RadiusClient.
 */
package net.sourceforge.jradiusclient;

import java.io.IOException;
import java.util.Iterator;

import net.sourceforge.jradiusclient.packets.AccessRequest;

import org.tinyradius.util.RadiusException;

public class RadiusClient {

    private final org.tinyradius.util.RadiusClient client;

    /**
     * @param timeout the time to wait for each answer, in seconds
     */
    public RadiusClient(String host, int authPort, int acctPort, String sharedSecret, int timeout) throws IOException {
        client = new org.tinyradius.util.RadiusClient(host, sharedSecret);
        client.setAuthPort(authPort);
        client.setAcctPort(acctPort);
        client.setSocketTimeout(timeout * 1000);
    }

    /**
     * Sends the Access-Request, trying up to retries times while no answer comes.
     *
     * @return the server's answer (Access-Accept, Access-Reject or Access-Challenge)
     * @throws IOException when no server answers
     */
    public RadiusPacket authenticate(RadiusPacket request, int retries) throws IOException, RadiusException {
        AccessRequest accessRequest = (AccessRequest) request;
        org.tinyradius.packet.AccessRequest packet =
                new org.tinyradius.packet.AccessRequest(accessRequest.getUserName(), accessRequest.getPassword());
        packet.setAuthProtocol(accessRequest.getAuthProtocol());
        for (RadiusAttribute attribute : request.getAttributes()) {
            packet.addAttribute(new org.tinyradius.attribute.RadiusAttribute(attribute.getType(), attribute.getValue()));
        }
        request.setPacketIdentifier(packet.getPacketIdentifier());
        client.setRetryCount(retries);

        org.tinyradius.packet.RadiusPacket answer = client.authenticate(packet);
        RadiusPacket response = new RadiusPacket(answer.getPacketType(), answer.getPacketIdentifier());
        for (Iterator<?> it = answer.getAttributes().iterator(); it.hasNext();) {
            org.tinyradius.attribute.RadiusAttribute attribute = (org.tinyradius.attribute.RadiusAttribute) it.next();
            response.setAttribute(new RadiusAttribute(attribute.getAttributeType(), attribute.getAttributeData()));
        }
        return response;
    }
}
