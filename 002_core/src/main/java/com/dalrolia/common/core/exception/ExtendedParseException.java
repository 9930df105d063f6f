/*
 * Parse error that also carries the parsed string and the forbidden and allowed character sets, so
 * callers can report which character at the error offset was rejected.
 */
package com.dalrolia.common.core.exception;

import java.text.ParseException;

public class ExtendedParseException extends ParseException {

	private static final long serialVersionUID = 1835226641692590869L;

    String chaine = null;
    String unautorized = null;
    String autorized = null;

    public ExtendedParseException(String msg, int errorOffset,
                          String chaine, String unautorized, String autorized) {
        super(msg, errorOffset);
        this.chaine = chaine;
        this.unautorized = unautorized;
        this.autorized = autorized;
    }

    /* ** used when chaine contains a char not in the autorized list ** */
    public ExtendedParseException(String msg, int errorOffset,
                                  String chaine, String autorized) {
        // Leaves unautorized null, so getUnAuthorizedChars returns null for errors built this way.
        super(msg, errorOffset);
        this.chaine = chaine;
        this.autorized = autorized;
    }

    public String getString() {
        return chaine;
    }

    public String getUnAuthorizedChars() {
        return unautorized;
    }

    public String getAuthorizedChars() {
        return autorized;
    }

    public String getErrorChar() {
        // Offset -1 yields an empty string; otherwise the result is the single character at the
        // offset, e.g. chaine "ab#" with offset 2 gives "#".
        if (getErrorOffset() == -1) return "";
        return  "" + chaine.charAt(getErrorOffset());
    }

}
