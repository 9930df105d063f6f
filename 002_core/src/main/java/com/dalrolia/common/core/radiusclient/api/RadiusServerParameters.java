/*
 * Holds one RADIUS server address: a hostname plus authentication and accounting ports. The
 * three-argument constructor passes each value through its setter, so the hostname must be
 * non-null and each port within 1 to 65535, otherwise IllegalArgumentException is thrown. The
 * no-argument constructor skips those checks and leaves a null hostname and ports of 0 until the
 * setters run.
 */
package com.dalrolia.common.core.radiusclient.api;

public class RadiusServerParameters {

    private String serverHostname = null;

    private int serverAuthPort = 0;

    private int serverAccPort = 0;

    public RadiusServerParameters() {
    }

    public RadiusServerParameters(String serverHostname, int serverAuthPort, int serverAccPort) {
        super();
        // Checks run in this order, so with a null hostname and a bad port the hostname error is
        // the one thrown.
        this.setServerHostname(serverHostname);
        this.setServerAuthPort(serverAuthPort);
        this.setServerAccPort(serverAccPort);
    }

    /**
     * @param serverAccPort
     *            The serverAccPort to set.
     */
    public void setServerAccPort(int serverAccPort) {
        // Both bounds are inclusive: 1 and 65535 pass, while 0 or 65536 throw and leave the
        // previous value in place.
        if (serverAccPort >= 1 && serverAccPort <= 65535)
            this.serverAccPort = serverAccPort;
        else
            throw new IllegalArgumentException("RADIUS server accounting port is invalid : " + serverAccPort);
    }

    /**
     * @param serverAuthPort
     *            The serverAuthPort to set.
     */
    public void setServerAuthPort(int serverAuthPort) {
        if (serverAuthPort >= 1 && serverAuthPort <= 65535)
            this.serverAuthPort = serverAuthPort;
        else
            throw new IllegalArgumentException("RADIUS Server authentication port is invalid : " + serverAuthPort);
    }

    /**
     * @param serverHostname
     *            The serverHostname to set.
     */
    public void setServerHostname(String serverHostname) {
        if (serverHostname != null)
            this.serverHostname = serverHostname;
        else
            throw new IllegalArgumentException("RADIUS server hosthame cannot be null.");
    }

    /**
     * @return Returns the serverAccPort.
     */
    public int getServerAccPort() {
        return serverAccPort;
    }

    /**
     * @return Returns the serverAuthPort.
     */
    public int getServerAuthPort() {
        return serverAuthPort;
    }

    /**
     * @return Returns the serverHostname.
     */
    public String getServerHostname() {
        return serverHostname;
    }
}
