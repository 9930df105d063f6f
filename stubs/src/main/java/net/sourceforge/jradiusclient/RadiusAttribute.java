/*
 * Stand-in for net.sourceforge.jradiusclient.RadiusAttribute (the jradiusclient RADIUS client
 * library, which no registry serves). Written from the calls of JRadiusClientController: one
 * attribute of a RADIUS packet, its type and raw value.
 */
package net.sourceforge.jradiusclient;

public class RadiusAttribute {

    private final int type;

    private final byte[] value;

    public RadiusAttribute(int type, byte[] value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public byte[] getValue() {
        return value;
    }
}
