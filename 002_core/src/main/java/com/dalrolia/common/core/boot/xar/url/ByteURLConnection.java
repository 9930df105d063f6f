package com.dalrolia.common.core.boot.xar.url;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * This class used to build an URLConnection object to access the value of a ByteArray object
 * To create this URL you need to use the following command
 * URL url = new URL(ByteStreamHandler.BYTE_PROTOCOL + ":" + packageName, null , new ByteStreamHandler(byteArray));
 * @see ByteStreamHandler#BYTE_PROTOCOL
 * @see ByteStreamHandler
 */
public class ByteURLConnection extends URLConnection {

    private ByteStreamHandler handler;
    private URL url;

    public ByteURLConnection(ByteStreamHandler handler, URL url) {
        // The handler, not the URL, holds the content, so a URL only works with the handler it was
        // created with.
        super(url);
        this.handler = handler;
        this.url = url;
    }

    /**
     * Method <strong>connect()</strong>.
     * This method does nothing because there is no object to connect to
     */
    public void connect() throws IOException { }

    /**
     * Method <strong>getInputStream()</strong>.
     * It supplies an InputStream object to access the value of the ByteArray object
     */
    public InputStream getInputStream() throws IOException {
        // Each call wraps the handler's array in a fresh stream positioned at the start, so the
        // content can be read any number of times, even without calling connect first.
        return new ByteArrayInputStream(handler.getBytes());
    }
}
