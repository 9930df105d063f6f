package com.dalrolia.common.core.connection;

import com.dalrolia.common.core.util.SimpleCsvUtil;
import com.dalrolia.common.core.util.property.SystemPropertyUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * SSO token for a user.
 * Do : user/domain => token => encryption(token)
 * Or : encrypted_token => token (checking infos) => user / domain infos
 *
 */
public class DbSsoToken {
    private String user;
    private String domain;
    private long timestamp;
    
    public static final long SSO_LOGGED_USER_TIMEOUT = 5 * 60 * 1000; 
    
    private static final Log log = LogFactory.getLog(DbSsoToken.class);
    
    private DbSsoToken(String user, String domain) {
        this.user = user;
        this.domain = domain;
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * Used only by extractTokenInfos
     */
    private DbSsoToken() {
    }
    
    /**
     * Get login of the SSO user.
     * @return login of the user
     */
    public String getUser() {
    	return user;
    }

    /**
     * Get domain of the SSO user.
     * @return domain of the user
     */
    public String getDomain() {
    	return domain;
    }

    /**
     * Get creation time of the SSO token.
     * @return timestamp in milliseconds
     */
    public long getTimestamp() {
    	return this.timestamp;
    }

    /**
     * Get the uncrypted SSO token to share.
     * (domain;login;timestamp)
     * @return the token as csv
     */
    public String getToken() {
        String[] infos = new String[3];
        
        infos[0] = this.domain;
        infos[1] = this.user;
        infos[2] = "" + this.timestamp;
        
        return SimpleCsvUtil.stringArrayToCsv(infos);
    }

    /**
     * Get the crypted SSO token to share.
     * (domain;login;timestamp)
     * @return the encrypted token
     */
    public String getEncryptedToken() {
        return UserAccess.cryptPwd(getToken(), UserAccess.SENTINEL_ENCRYPT);
    }
    
    /**
     * Is the valid timestamp.
     */
    public boolean isValid() {
        long timeout = SystemPropertyUtil.getLongProperty("dashboard.ssotoken.timeout", SSO_LOGGED_USER_TIMEOUT);
        long current = System.currentTimeMillis();
        boolean valid = (current - this.timestamp) <= timeout;

        if (log.isDebugEnabled()) {
            log.debug("timeout :" + timeout + " compared with timestampp diff : " + (current - this.timestamp) + " = " + current + " - " + this.timestamp + "; check result = " + valid);
        }
        
        return valid;
    }
    /**
     * Create a SSO token ready to send.
     * @param user
     * @param domain
     * @param encrypted
     * @return the token, encrypted if requested
     */
    public static String createToken(String user, String domain, boolean encrypted) {
        DbSsoToken token = new DbSsoToken(user, domain);

        if (encrypted) {
            return token.getEncryptedToken();
        } else {
            return token.getToken();
        }
    }

    /**
     * Extract information from SSO token.
     * @param token
     * @param encrypted
     * @return the token infos, null if the token is invalid
     */
    public static DbSsoToken extractTokenInfos(String token, boolean encrypted) {
        DbSsoToken tokenObj = new DbSsoToken();
        String csv;
        
        if (encrypted) {
            csv = UserAccess.uncryptPwd(token, UserAccess.SENTINEL_ENCRYPT);
        } else {
            csv = token;    
        }
        
        String[] infos = SimpleCsvUtil.csvToStringArray(csv);
        
        if (infos.length < 3) {
            return null;
        }
        
        tokenObj.user = infos[1];
        tokenObj.domain = infos[0];
        try {
            tokenObj.timestamp = Long.parseLong(infos[2]);
        } catch (NumberFormatException e) {
            return null;
        }
        
        return tokenObj;
    }
    
}
