/*
 * Stand-in for net.sourceforge.jradiusclient.RadiusPacket (the jradiusclient RADIUS client
 * library, which no registry serves). Written from the calls of JRadiusClientController: a
 * packet type, an identifier and the attributes, at most one of each type.
 */
package net.sourceforge.jradiusclient;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class RadiusPacket {

    public static final int ACCESS_REQUEST = 1;

    private final int packetType;

    private int packetIdentifier;

    private final Map<Integer, RadiusAttribute> attributes = new LinkedHashMap<Integer, RadiusAttribute>();

    public RadiusPacket(int packetType, int packetIdentifier) {
        this.packetType = packetType;
        this.packetIdentifier = packetIdentifier;
    }

    /**
     * Replaces any attribute of the same type.
     */
    public void setAttribute(RadiusAttribute attribute) {
        attributes.put(attribute.getType(), attribute);
    }

    /**
     * @return the attribute of that type, or null if the packet has none
     */
    public RadiusAttribute getAttribute(int type) {
        return attributes.get(type);
    }

    public Collection<RadiusAttribute> getAttributes() {
        return attributes.values();
    }

    public int getPacketType() {
        return packetType;
    }

    public int getPacketIdentifier() {
        return packetIdentifier;
    }

    void setPacketIdentifier(int packetIdentifier) {
        this.packetIdentifier = packetIdentifier;
    }
}
