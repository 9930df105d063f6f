package com.dalrolia.common.core.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Read a property file. Used to implement i18n in Java.
 * Order the keys of the property file by class (to sort by name).
 */
public final class ResIntl
{
    /**
     * Private constructor...
     */
    private ResIntl()
    {}


// ------------------------------------------------
//               Static API methods
// ------------------------------------------------

    /**
     * Get the resources corresponding to the
     * selected locale.
     * All strings stored in these resources
     * must be prefixed by the className
     * enclosing the string to get. So all strings
     * for a same class are grouped into a
     * same set. All strings of the bundle are
     * stored in a same file. So ordering all strings
     * around the className is a real advantage.
     */
    public static final String get(Class<?> c, String key) {
        // Uses the JVM default locale at call time, so a later Locale.setDefault changes what the
        // following lookups return.
        return get(c, key, Locale.getDefault());
    }

    /**
     * Get the internationalized strings and format
     * it with the parameters passed as a MessageFormat
     * pattern
     */
    public static final String get(Class<?> c, String key, Object[] args) {
        // When the lookup fails, "???" has no placeholders and is returned as is. Single quotes in
        // a resource value are MessageFormat quote characters.
        return MessageFormat.format(get(c, key), args);
    }

    public static final String get(Object o, String key) {
        // Uses the runtime class, so a subclass instance reads its own package's bundle and its
        // own "$Name." keys, not those of the declaring class.
        return get(o.getClass(), key);
    }

    public static final String get(Object o, String key, Object[] args) {
        return get(o.getClass(), key, args);
    }

// -- Locale methods

    /**
     * The following methods are the Locale-aware methods
     */
    public static final String get(Class<?> c, String key, Locale l) {
        // Any failure, such as a missing bundle, a missing key or a class in the default package,
        // yields "???". A real value of "???" cannot be told apart from a miss.
        try {
            ResourceBundle rb = getResourceBundle(c, l);
            // Full key is "$" + simple name + "." + key, e.g. class a.b.Panel with key "title"
            // gives "$Panel.title". A nested class keeps its "$", as in "$Outer$Inner.title".
            return rb.getString("$"+extractName(c)+"."+key);
        } catch (Exception ex) {
            // Do not throw an exception,
            // but return a default value
            return "???";
        }
    }

    /**
     * Return the internationalized string and format it with the parameters
     * passed as a MessageFormat pattern
     */
    public static final String get(Class<?> c, String key, Object[] args, Locale l) {
        return MessageFormat.format(get(c, key, l), args);
    }

    public static final String get(Object o, String key, Locale l) {
        return get(o.getClass(), key, l);
    }

    public static final String get(Object o, String key, Object[] args, Locale l) {
        return get(o.getClass(), key, args, l);
    }

// -- Implementation methods

    /**
     * Get the resources corresponding to the
     * selected locale.
     * All strings stored in these resources
     * must be prefixed by the className
     * enclosing the string to get. So all strings
     * for a same class are grouped into a
     * same set. All strings of the bundle are
     * stored in a same file. So ordering all strings
     * around the className is a real advantage.
     */
    private static final ResourceBundle getResourceBundle(Class<?> c, Locale l) {
        // Base name is the class's package plus ".resources.messages", e.g. a.b.Panel gives
        // a.b.resources.messages, loaded through that class's own loader.
        return ResourceBundle.getBundle(
                    extractPackage(c)+".resources.messages",
                    l,
                    c.getClassLoader());
    }

    private static final String extractPackage(Class<?> c) {
        String s = c.getName();
        // With no '.', pos is -1 and substring throws; get turns that into "???".
        int pos = s.lastIndexOf('.');
        s = s.substring(0, pos);
        return s;
    }

    private static final String extractName(Class<?> c) {
        String s = c.getName();
        int pos = s.lastIndexOf('.');
        // With no '.', pos+1 is 0 and the whole name is kept.
        s = s.substring(pos+1);
        return s;
    }


}
