package com.dalrolia.common.circularbuffer.sender.interfaces;

/**
 * Defines a contract for sending a message over the network.
 */
public interface Sender {

    /**
     * Any delivery failure surfaces as a checked Exception, so callers must catch or propagate it.
     */
    void sendMessage(String message) throws Exception;

    void close();

    /* SSL */
    void enableSSL(String sslProtocol);

    void disableSSL();

    void setClientTrustStoreType(String clientTrustStoreType);

    void setTrustStoreProviderType(String trustStoreProviderType);

    void setTrustStoreFullPath(String trustStoreFullPath);

    void setTrustStorePwd(String pwd);
}
