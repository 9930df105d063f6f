package com.dalrolia.common.core.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * HtmlEncode converts string to an html encoded url.
 *
 */
public class HtmlEncode
{
    /** Unsafe characters that must be escaped in a URL */
    private static Map<Character, String> unsafeChars = new HashMap<Character, String>();

    /** Escape strings mapped to their original character */
    private static Map<String, Character> escapeStrings = new HashMap<String, Character>();

    /**
     * The reverse map is built from the forward one so the two always hold the same pairs; each
     * escape is distinct, so no entry is lost when the map is inverted.
     */
    static
    {
        // Reserved characters must be escaped
        unsafeChars.put(new Character('/'), "%2F");     // / forward slash
        unsafeChars.put(new Character('$'), "%24");     // $ dollar
        unsafeChars.put(new Character('&'), "%26");     // & ampersand
        unsafeChars.put(new Character('+'), "%2B");     // + plus sign
        unsafeChars.put(new Character(','), "%2C");     // , comma
        unsafeChars.put(new Character(':'), "%3A");     // : colon
        unsafeChars.put(new Character(';'), "%3B");     // ; semicolon
        unsafeChars.put(new Character('='), "%3D");     // = equals
        unsafeChars.put(new Character('?'), "%3F");     // ? question mark
        unsafeChars.put(new Character('@'), "%40");     // @ at sign
        // Unsafe characters must be encoded
        unsafeChars.put(new Character(' '), "%20");     // (one space)
        unsafeChars.put(new Character('<'), "%3C");     // < less than
        unsafeChars.put(new Character('>'), "%3E");     // > greater than
        unsafeChars.put(new Character('#'), "%23");     // # number sign (hash mark)
        // '%' itself is escaped so that a literal "%20" in the input survives an encode and decode
        // round trip.
        unsafeChars.put(new Character('%'), "%25");     // % percent
        unsafeChars.put(new Character('{'), "%7B");     // { left curly bracket
        unsafeChars.put(new Character('}'), "%7D");     // } right curly bracket
        unsafeChars.put(new Character('|'), "%7C");     // | vertical bar
        unsafeChars.put(new Character('\\'), "%5C");    // \ backslash
        unsafeChars.put(new Character('^'), "%5E");     // ^ caret
        unsafeChars.put(new Character('~'), "%7E");     // ~ tilde
        unsafeChars.put(new Character('['), "%5B");     // [ left square bracket
        unsafeChars.put(new Character(']'), "%5D");     // ] right square bracket
        unsafeChars.put(new Character('`'), "%60");     // ` grave accent

        // Populate escapeStrings map
        Iterator<Character> iter = unsafeChars.keySet().iterator();
        while (iter.hasNext())
        {
            Character character = iter.next();
            String escape = unsafeChars.get(character);
            escapeStrings.put(escape, character);
        }
    }

    /**
     * @return Return str if it is not null, otherwise return the empty String.
     */
    public static final String noNull(String str)
    {
        return (str == null ? "" : str);
    }

    /**
     * Encode the specified URL, converting unsafe characters to their HTML
     * escape-equivalents.
     *
     * @param url The URL to encode.
     * @param pathSep True means all / forward slash characters are NOT encoded.
     * @return The encoded URL, if the url parameter is null and the empty String is returned.
     */
    public static final String encodeURL(String url, boolean pathSep)
    {
        url=noNull(url);
        int size=url.length();
        StringBuffer sb=new StringBuffer(size);
        for(int ii=0;ii<size;ii++)
        {
            char c=url.charAt(ii);
            // '/' is handled before the map lookup so that pathSep decides, not the "%2F" entry.
            if(c=='/')
            {
                if(pathSep)
                    sb.append(c);        // Do not encode it
                else
                    sb.append("%2F");
            }
            else
            {
                // Characters missing from the map, including letters, digits and non-ASCII, pass
                // through unchanged, e.g. "é" stays as is.
                String escape=unsafeChars.get(new Character(c));
                if(escape==null)
                    sb.append(c);
                else
                    sb.append(escape);
            }
        }
        return( sb.toString() );
    }

    /**
     * Encode the specified URL, converting unsafe characters to their HTML
     * escape-equivalents.
     */
    public static final String encodeURL(String url)
    {
        // Keeps slashes: "a b/c" becomes "a%20b/c".
        return( encodeURL(url,true) );
    }

    /**
     * Decodes a URL-encoded string.
     */
    public static final String decodeURL(String url)
    {
        url=noNull(url);
        int size=url.length();
        StringBuffer sb=new StringBuffer(size);
        char[] chars=new char[3];
        for(int ii=0;ii<size;ii++)
        {
            char c=url.charAt(ii);
            // A '%' needs two more characters after it; a trailing "%2" is copied literally.
            if(c=='%' && ii+2<size)
            {
                chars[0]=c;
                chars[1]=url.charAt(ii+1);
                chars[2]=url.charAt(ii+2);
                ii+=2;          // Skip the following two characters
                String escape=new String(chars);
                // The lookup is exact and case-sensitive, so only the uppercase escapes listed
                // above are decoded; "%2f" and "%41" are copied unchanged.
                Character character=escapeStrings.get(escape);
                if (character==null)
                    sb.append(escape);
                else
                    sb.append(character.charValue());
            }
            else
                sb.append(c);
        }
        return( sb.toString() );
    }

}
