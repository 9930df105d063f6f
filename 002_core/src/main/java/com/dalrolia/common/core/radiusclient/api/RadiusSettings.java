/*
 * Collects validated RADIUS client settings: a non-empty server list, socket timeout, shared
 * secret, CHAP or PAP mode and retry count. These are fixed at construction through private
 * setters that throw IllegalArgumentException on bad input; only the retry delay and the verbose
 * flag can change afterwards. RadiusAuthenticationModule hands this object to the controller it
 * builds and reads the retry count on each authenticate call.
 */
package com.dalrolia.common.core.radiusclient.api;

import java.util.ArrayList;

public class RadiusSettings {

    public static final String RSA_AUTH_MODE = "RSASECURID";

    public static final String STD_AUTH_MODE = "STANDARD";

    public static final int MODE_CHAP = 0;

    public static final int MODE_PAP = 1;

    public static final String STR_MODE_CHAP = "CHAP";

    public static final String STR_MODE_PAP = "PAP";

    public static final int DEFAULT_RETRIES_COUNT = 3;

    public static final int DEFAULT_DELAY_RETRY = 1000;

    /**
     * Overwritten by both constructors, like authMode and retriesCount, so these initial values
     * never survive a successful construction.
     */
    private int socketTimeout = 30;

    private String sharedSecret = null;

    private int authMode = MODE_PAP;

    private int retriesCount = DEFAULT_RETRIES_COUNT;

    /**
     * Neither constructor sets this, so it stays at DEFAULT_DELAY_RETRY (1000) until setDelayRetry
     * is called.
     */
    private int delayRetry = DEFAULT_DELAY_RETRY;

    /**
     * The single-server constructor fills this with one RadiusServerParameters. The other
     * constructor takes any non-empty list and stores that same list, so later changes made by the
     * caller show here.
     */
    private ArrayList listRadiusServers = null;

    private boolean verbose = false;

    /**
     * Validation order: the RadiusServerParameters built first checks hostname and ports, then
     * server list, timeout, secret, mode and retries follow; the first bad value throws and no
     * object is created.
     */
    public RadiusSettings(String serverHostname, int serverAuthPort, int serverAccPort, int socketTimeout, int retriesCount, String sharedSecret, int authMode) throws IllegalArgumentException {
        ArrayList listServers = new ArrayList();
        listServers.add(new RadiusServerParameters(serverHostname, serverAuthPort, serverAccPort));
        setListRadiusServers(listServers);
        setSocketTimeout(socketTimeout);
        setSharedSecret(sharedSecret);
        setAuthMode(authMode);
        setRetriesCount(retriesCount);
    }

    public RadiusSettings(ArrayList listRadiusServer, int socketTimeout, int retriesCount, String sharedSecret, int authMode) {
        setListRadiusServers(listRadiusServer);
        setSocketTimeout(socketTimeout);
        setSharedSecret(sharedSecret);
        setAuthMode(authMode);
        setRetriesCount(retriesCount);
    }

    /**
     * @param authMode
     *            The authMode to set.
     */
    private void setAuthMode(int authMode) {
        // Only the int codes 0 (CHAP) and 1 (PAP) are accepted; the STR_MODE strings play no part
        // in this check.
        if ((authMode == MODE_CHAP) || (authMode == MODE_PAP))
            this.authMode = authMode;
        else
            throw new IllegalArgumentException("RADIUS Authentication mode is invalid : must be CHAP or PAP");
    }

    /**
     * @param sharedSecret
     *            The sharedSecret to set.
     */
    private void setSharedSecret(String sharedSecret) {
        if (sharedSecret != null)
            this.sharedSecret = sharedSecret;
        else
            throw new IllegalArgumentException("RADIUS server shared secret cannot be null.");
    }

    /**
     * @param socketTimeout
     *            The socketTimeout to set.
     */
    private void setSocketTimeout(int socketTimeout) {
        // Must be at least 1: for example 0 or -5 throws while 1 passes, and no upper bound is
        // checked.
        if (socketTimeout >= 1)
            this.socketTimeout = socketTimeout;
        else
            throw new IllegalArgumentException("Invalid socket timeout for RADIUS server : " + socketTimeout);
    }

    /**
     * @param retriesCount
     *            The retriesCount to set.
     */
    private void setRetriesCount(int retriesCount) {
        // At least 1, because RadiusAuthenticationModule passes this count straight to the
        // controller; 0 throws.
        if (retriesCount >= 1)
            this.retriesCount = retriesCount;
        else
            throw new IllegalArgumentException("Invalid retries count parameter : " + retriesCount);
    }

    /**
     * @return Returns the socketTimeout.
     */
    public int getSocketTimeout() {
        return socketTimeout;
    }

    /**
     * @return Returns the sharedSecret.
     */
    public String getSharedSecret() {
        return sharedSecret;
    }

    /**
     * @return Returns the listRadiusServers.
     */
    public ArrayList getListRadiusServers() {
        return listRadiusServers;
    }

    /**
     * @param listRadiusServer
     *            The listRadiusServers to set.
     */
    public void setListRadiusServers(ArrayList listRadiusServer) {
        // Rejects null and also an empty list: a list of size 0 throws.
        if ((listRadiusServer != null) && (listRadiusServer.size() != 0))
            this.listRadiusServers = listRadiusServer;
        else
            throw new IllegalArgumentException("List of RADIUS servers cannot be null.");
    }

    /**
     * @return Returns the authMode.
     */
    public int getAuthMode() {
        return authMode;
    }

    /**
     * @return Returns the retriesCount.
     */
    public int getRetriesCount() {
        return retriesCount;
    }

    /**
     * @return Returns the delayRetry.
     */
    public int getDelayRetry() {
        return delayRetry;
    }

    /**
     * @param delayRetry
     *            The delayRetry to set.
     */
    public void setDelayRetry(int delayRetry) {
        // Same floor as the timeout: at least 1, with no upper bound.
        if (delayRetry >= 1)
            this.delayRetry = delayRetry;
        else
            throw new IllegalArgumentException("Invalid delay retry parameter : " + delayRetry);
    }

    /**
     * @return Returns the verbose.
     */
    public boolean isVerbose() {
        return verbose;
    }

    /**
     * @param verbose
     *            The verbose to set.
     */
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

}
