package com.dalrolia.common.core.boot.xar.url;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * This class is used to load a resource (ByteArray) content from a URL object
 * To create this URL you need to use the following command
 * URL url = new URL(ByteStreamHandler.BYTE_PROTOCOL + ":" + packageName, null , new ByteStreamHandler(byteArray));
 * @see ByteStreamHandler#BYTE_PROTOCOL
 * @see ByteURLConnection
 */
public class ByteStreamHandler extends URLStreamHandler {

    public static final String BYTE_PROTOCOL = "byte";

    /**
     * The array is kept as given, not copied, so every connection opened through this handler
     * reads this same array.
     */
    private byte[] bytes;

    public ByteStreamHandler(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * Called by java.net.URL to open a mime-connection where the url is for our BYTE_PROTOCOL
     *
     * @param url a <code>URL</code> value
     * @return a <code>URLConnection</code> value
     * @exception IOException if an error occurs
     */
    protected URLConnection openConnection(URL url) throws IOException {
        // Only URLs of the "byte" protocol are served. Any other protocol ends in an IOException.
        if (url.getProtocol().equals(BYTE_PROTOCOL)) {
            return new ByteURLConnection(this, url);
        }
        throw new IOException("mismatched protocol");
    }

    public byte[] getBytes() {
        return bytes;
    }

    /**
     * Return a String representation of this object.
     *
     * @param url a <code>URL</code> value
     * @return a <code>String</code> value
     */
    protected String toExternalForm(URL url) {
        // Returns the content decoded with the platform default charset, not the URL spec.
        return new String(bytes);
    }
}
