package com.dalrolia.common.core.connection;

import com.dalrolia.common.core.interfaces.Crypter;
import com.dalrolia.common.core.util.Base64Tool;

/**
 * Simply call Base64Tool for encode/decode
 *
 */
public class Base64ExCrypter implements Crypter {

    /**
     * Encode a password.
     * @param plainPassword password to encode, must not be null
     * @return the Base64 encoded password
     */
    @Override
    public String cryptPwd(String plainPassword) {
        if (plainPassword == null) {
            throw new IllegalArgumentException("cannot crypt a null pasword");
        }

        return Base64Tool.encode(plainPassword);
    }

    /**
     * Decode a password.
     * @param cryptedPassword password to decode, must not be null
     * @return the Base64 decoded password
     */
    @Override
    public String uncryptPwd(String cryptedPassword) {
        if (cryptedPassword == null) {
            throw new IllegalArgumentException("cannot uncrypt a null pasword");
        }

        return Base64Tool.decode(cryptedPassword);
    }
    
}
