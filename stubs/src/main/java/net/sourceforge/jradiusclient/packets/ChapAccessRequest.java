/*
 * Stand-in for net.sourceforge.jradiusclient.packets.ChapAccessRequest (the jradiusclient RADIUS
 * client library, which no registry serves): an Access-Request authenticated with CHAP.
 */
package net.sourceforge.jradiusclient.packets;

public class ChapAccessRequest extends AccessRequest {

    public ChapAccessRequest(String userName, String password) {
        super(userName, password);
    }

    @Override
    public String getAuthProtocol() {
        return org.tinyradius.packet.AccessRequest.AUTH_CHAP;
    }
}
