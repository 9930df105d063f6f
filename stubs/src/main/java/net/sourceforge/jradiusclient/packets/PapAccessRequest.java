/*
 * Stand-in for net.sourceforge.jradiusclient.packets.PapAccessRequest (the jradiusclient RADIUS
 * client library, which no registry serves): an Access-Request authenticated with PAP.
 */
package net.sourceforge.jradiusclient.packets;

public class PapAccessRequest extends AccessRequest {

    public PapAccessRequest(String userName, String password) {
        super(userName, password);
    }

    @Override
    public String getAuthProtocol() {
        return org.tinyradius.packet.AccessRequest.AUTH_PAP;
    }
}
