/*
 * Part of the stand-in for the jradiusclient RADIUS client library (no registry serves it):
 * an Access-Request holding the user name and the plain password, which RadiusClient encodes
 * afresh for each sending, so a retried request carries the same password.
 */
package net.sourceforge.jradiusclient.packets;

import net.sourceforge.jradiusclient.RadiusPacket;

public abstract class AccessRequest extends RadiusPacket {

    private final String userName;

    private final String password;

    protected AccessRequest(String userName, String password) {
        super(ACCESS_REQUEST, 0);
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    /**
     * @return the authentication protocol, in the names of org.tinyradius.packet.AccessRequest
     */
    public abstract String getAuthProtocol();
}
