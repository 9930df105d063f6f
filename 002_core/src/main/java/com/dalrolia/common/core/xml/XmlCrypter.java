/*
 * Holds one string and converts it to and from encoded text: encrypt runs the held value through
 * BasicCoder then Base64Tool, and decrypt undoes both and replaces the held value.
 */
package com.dalrolia.common.core.xml;

import com.dalrolia.common.core.util.Base64Tool;
import com.dalrolia.common.core.util.BasicCoder;

import java.io.Serializable;

public class XmlCrypter implements Serializable {

    private static final long serialVersionUID = 3619663705768767783L;
    
    private String value;

    public XmlCrypter() {
    }

    public XmlCrypter(String value) {
        this.value = value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    public String encrypt() {
        String result = null;
        // A null value returns null without calling either coder.
        if (this.value != null) {
            result = Base64Tool.encode(BasicCoder.encode(this.value));
        }
        return result;
    }

    public void decrypt(String encoded) {
        if (encoded == null) {
            // A null input sets the held value to null.
            this.value = encoded;
        } else {
            // Decoding runs in the reverse order of encrypt: Base64Tool first, then BasicCoder.
            this.value = BasicCoder.decode(Base64Tool.decode(encoded));
        }
    }
}
