package com.dalrolia.common.core.util;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is used to handle user preferences in Java.
 * Since java.util.prefs is used, the implementation depends
 * on the underline OS (registry for windows, etc.)
 */
public class ResUser
{
    /**
     * Logger
     */
    private final static Log log = LogFactory.getLog(ResUser.class);

    // Defined the preferences categories
    /**
     * User preferences
     */
    public final static int USER            = 0;
    /**
     * System preferences
     */
    public final static int SYSTEM          = 1;

    // Variables type encoding
    /**
     * String type
     */
    public final static String TYPE_STRING    = "s";
    /**
     * Boolean type
     */
    public final static String TYPE_BOOLEAN   = "b";
    /**
     * Integer type 
     */
    public final static String TYPE_INT       = "i";
    /**
     * Long type
     */
    public final static String TYPE_LONG      = "l";
    /**
     * Float type
     */
    public final static String TYPE_FLOAT     = "f";
    /**
     * Double type
     */
    public final static String TYPE_DOUBLE    = "d";


// ------------------------------------------------
//               API static methods 
// ------------------------------------------------
    /**
     * Loading methods
     * @param category Prerencece category
     * @param path Property path in perferences tree
     * @param key Property name
     * @param def Default value
     * @return Value
     */
    public static final String get
                (int category, String path, String key, String def)
    {
        // Reading a missing key stores the default as a side effect. After that, a different def
        // passed later is ignored. A null def on a missing key is not stored, because
        // Preferences rejects null values; null is returned instead.
        if(def != null && !isPropertyExist(category, path, TYPE_STRING +key)) {
            put(category, path, key, def);
        }
        // Every stored key carries a one-letter type prefix, e.g. "width" read as int is stored as
        // "iwidth". The same name read as different types gives separate entries, and Preferences'
        // 80-character key limit leaves 79 characters for the name.
        return initPref(category, path).get(TYPE_STRING +key, def);
    }
    /**
     * Loading methods
     * @param category Preferences category
     * @param path Property path in perferences tree
     * @param key Property name
     * @param def Default value
     * @return Value
     */
    public static final boolean getBoolean
                (int category, String path, String key, boolean def)
    {
        if(!isPropertyExist(category, path, TYPE_BOOLEAN+key)) {
            putBoolean(category, path, key, def);
        }
        return initPref(category, path).getBoolean(TYPE_BOOLEAN+key, def);
    }
    /**
     * Loading methods
     * @param category Preferences category
     * @param path Property path in perferences tree
     * @param key Property name
     * @param def Default value
     * @return Value
     */
    public static final int getInt
                (int category, String path, String key, int def)
    {
        if(!isPropertyExist(category, path, TYPE_INT +key)) {
            putInt(category, path, key, def);
        }
        return initPref(category, path).getInt(TYPE_INT +key, def);
    }
    /**
     * Loading methods
     * @param category Preferences category
     * @param path Property path in perferences tree
     * @param key Property name
     * @param def Default value
     * @return Value
     */
    public static final long getLong
                (int category, String path, String key, long def)
    {
        if(!isPropertyExist(category, path, TYPE_LONG+ key)) {
            putLong(category, path, key, def);
        }
        return initPref(category, path).getLong(TYPE_LONG +key, def);
    }
    /**
     * Loading methods
     * @param category Preferences category
     * @param path Property path in perferences tree
     * @param key Property name
     * @param def Default value
     * @return Value
     */
    public static final float getFloat
                (int category, String path, String key, float def)
    {
        if(!isPropertyExist(category, path, TYPE_FLOAT +key)) {
            putFloat(category, path, key, def);
        }
        return initPref(category, path).getFloat(TYPE_FLOAT +key, def);
    }
    /**
     * Loading methods
     * @param category Preferences category
     * @param path Property path in perferences tree
     * @param key Property name
     * @param def Default value
     * @return Value
     */
    public static final double getInt
                (int category, String path, String key, double def)
    {
        // Overloads by the type of def: getInt(c, p, k, 5) resolves to the int version and
        // getInt(c, p, k, 5.0) to this one, and they use different stored keys.
        if(!isPropertyExist(category, path, TYPE_DOUBLE+key)) {
            putDouble(category, path, key, def);
        }
        return initPref(category, path).getDouble(TYPE_DOUBLE+key, def);
    }

// -----------------------------------------------------
//
// -----------------------------------------------------
    /**
     * Saving methods
     * @param category Preferences category
     * @param path Property path in perferences tree
     * @param key Property name
     * @param val Value
     */
    public static final void put(int category,
                                        String path,
                                        String key,
                                        String val)
    {
        // No flush is done here; writes are persisted on the Preferences implementation's own
        // schedule.
        initPref(category, path).put(TYPE_STRING +key, val);
    }
    /**
     * Saving methods
     * @param category Preferences category
     * @param path Property path in perferences tree
     * @param key Property name
     * @param val Value
     */
    public static final void putBoolean
                (int category, String path, String key, boolean val)
    {
        initPref(category, path).putBoolean(TYPE_BOOLEAN+key, val);
    }
    /**
     * Saving methods
     * @param category Preferences category
     * @param path Property path in perferences tree
     * @param key Property name
     * @param val Value
     */
    public static final void putInt
                (int category, String path, String key, int val)
    {
        initPref(category, path).putInt(TYPE_INT +key, val);
    }
    /**
     * Saving methods
     * @param category Preferences category
     * @param path Property path in perferences tree
     * @param key Property name
     * @param val Value
     */
    public static final void putLong
                (int category, String path, String key, long val)
    {
        initPref(category, path).putLong(TYPE_LONG +key, val);
    }
    /**
     * Saving methods
     * @param category Preferences category
     * @param path Property path in perferences tree
     * @param key Property name
     * @param val Value
     */
    public static final void putFloat
                (int category, String path, String key, float val)
    {
        initPref(category, path).putFloat(TYPE_FLOAT +key, val);
    }
    /**
     * Saving methods
     * @param category Preferences category
     * @param path Property path in perferences tree
     * @param key Property name
     * @param val Value
     */
    public static final void putDouble
                (int category, String path, String key, double val)
    {
        initPref(category, path).putDouble(TYPE_DOUBLE+key, val);
    }

    /**
     * Remove user property from tree
     * @param path Prefernce path
     * @param suffixType Suffix for certain type of prefernces
     * @param key Prefence key
     */
    public static void removeUserProperty(String path, String suffixType, String key) {
        // Only the entry with the given type prefix in the user tree is checked and removed; the
        // system tree is never touched.
        if (isPropertyExist(USER, path, suffixType+key)) {
            // Delete only USER properties not SYSTEM 
            // Note: userRoot use "/" as path separator
            Preferences pref = Preferences.userRoot();
            pref = pref.node(path);
            pref.remove(suffixType+key);
        }
    }

    /**
     * Tests whether property exists in preferences tree 
     * @param category User category
     * @param path Path
     * @param type Type
     * @param key Key 
     * @return Boolean 
     */
    public static boolean isPropertyExist(int category, String path, String type, String key) {
        // The caller supplies the type prefix, e.g. TYPE_INT and "width" test the key "iwidth".
        return isPropertyExist(category, path, type + key);
    }

    /**
     * Tests whether property exists in preferences tree 
     * @param category User category
     * @param path Path
     * @param key Key 
     * @return Boolean 
     */
    private final static boolean isPropertyExist
                (int category, String path, String key)
    {
        // Creates the node if absent, so even a pure existence check leaves the path in the store.
        Preferences pref = initPref(category, path);
        String[] keys;
        try {
            // An unreadable store counts as empty, so the typed getters then write their default.
            keys = pref.keys();
        } catch (BackingStoreException ex) {
            // Treat an unreadable store as having no keys
            keys = new String[0];
        }
        // Linear, case-sensitive exact match over all keys of the node.
        for (int index = 0; index < keys.length; index++) {
            if (keys[index].equals(key)) { return true; }
        }
        return false;
    }

    private final static Preferences initPref
                (int category, String path)
    {
        Preferences pref;
        // Any category other than SYSTEM, including unknown values, falls back to the user root.
        switch (category) {
            case SYSTEM:
                pref = Preferences.systemRoot();
                break;
            case USER:
            default:
                pref = Preferences.userRoot();
                break;
        }
        // Ensure node exist...
        // Preferences use the / sign as a separator between structure
        // levels.
        pref = pref.node(path);
        return pref;
    }
}
